/*
 * Checks the ModifyInfoActivity edit screen against the stub server as user erin. It covers the
 * nickname in the account's info rows and employee fields on the second organization's page.
 * Empty, emoji and wrongly formatted inputs are refused with a toast while the screen stays open.
 * edit finds a row by its label, clicks it and builds the edit screen with follow. save types a
 * value and presses the title-bar button. back waits for the edit screen to finish and then steps
 * the account screen through its return to the foreground, after which the tests wait for the
 * saved value in the rows.
 */
package com.selnotro.atwork.modules.aboutme.profile;

import android.app.Application;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.selnotro.atwork.AppTestHelper;
import com.selnotro.atwork.R;
import com.selnotro.atwork.component.viewPager.EmployeeViewPager;
import com.selnotro.atwork.modules.main.activity.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static com.selnotro.atwork.modules.aboutme.ProfileTest.follow;
import static com.selnotro.atwork.modules.aboutme.ProfileTest.openMyAccount;
import static com.selnotro.atwork.modules.aboutme.ProfileTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Editing one field of the user's own (legacy mode) or of an employee record (by its schema)
 * in ModifyInfoFragment, opened from the my-account screen's rows; the saved value shows there.
 */
@RunWith(RobolectricTestRunner.class)
public class ModifyInfoTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        AppTestHelper.settle();
        MainActivity.resetState();
    }

    /** Taps the layout's row whose label is the text and opens the edit screen it starts. */
    private static ModifyInfoActivity edit(ActivityController<MyAccountActivity> account, ViewGroup layout, String label) {
        // Rows load asynchronously, so the wait runs until some row text contains "label=". Every
        // row whose label matches exactly is then clicked, and follow reads the last started
        // intent.
        AppTestHelper.waitFor(() -> rows(layout).toString().contains(label + "="));
        for (int i = 0; i < layout.getChildCount(); i++) {
            View row = layout.getChildAt(i);
            if (label.equals(((TextView) row.findViewById(R.id.contact_info_key)).getText().toString())) {
                row.performClick();
            }
        }
        return follow(account.get(), ModifyInfoActivity.class).get();
    }

    private static void save(ModifyInfoActivity activity, String text) {
        ((EditText) activity.findViewById(R.id.modify_tel_edit)).setText(text);
        activity.findViewById(R.id.title_bar_common_right_text).performClick();
    }

    /** Back on the account screen after the edit screen closed. */
    private static void back(ActivityController<MyAccountActivity> account, ModifyInfoActivity edit) {
        AppTestHelper.waitFor(edit::isFinishing);
        // Stepping the account controller through pause, stop, restart and resume gives the screen
        // the callbacks it gets when the edit screen closes over it.
        account.pause().stop().restart().resume();
    }

    @Test
    public void edit_the_nickname() {
        // Both tests log in as erin, so alice's records stay as the other tests expect them.
        ActivityController<MyAccountActivity> account = openMyAccount("erin", "erin-pass-1");
        ViewGroup info = account.get().findViewById(R.id.my_account_info_layout);
        ModifyInfoActivity activity = edit(account, info, app.getString(R.string.nickname));
        EditText text = activity.findViewById(R.id.modify_tel_edit);
        assertEquals("Erin Sun", text.getText().toString());

        // An empty nickname is refused with a toast naming the field.
        save(activity, "");
        assertEquals(app.getString(R.string.please_input_modify_info, app.getString(R.string.nickname)), ShadowToast.getTextOfLatestToast());
        // The sun symbol counts as emoji and is refused.
        save(activity, "Erin \u2600");
        assertEquals(app.getString(R.string.not_support_emoji), ShadowToast.getTextOfLatestToast());
        // Both refusals leave the screen open, so the same activity takes the next save.
        assertFalse(activity.isFinishing());

        save(activity, "Erin S.");
        back(account, activity);
        // The success toast names the edited field.
        assertEquals(app.getString(R.string.update_contact_info_success, app.getString(R.string.nickname)), ShadowToast.getTextOfLatestToast());
        AppTestHelper.waitFor(() -> rows(info).contains("Nickname=Erin S."));
    }

    @Test
    public void edit_an_employee_field_checked_by_its_type() {
        ActivityController<MyAccountActivity> account = openMyAccount("erin", "erin-pass-1");
        EmployeeViewPager pager = account.get().findViewById(R.id.my_account_view_pager);
        // the second organization's page (org-south)
        AppTestHelper.waitFor(() -> null != pager.findViewWithTag(EmployeeViewPager.TAG + 1));
        // The Gender field opens a radio group with two choices, and the second one is checked for
        // erin's record on that page.
        ModifyInfoActivity gender = edit(account, pager.findViewWithTag(EmployeeViewPager.TAG + 1).findViewById(R.id.employee_page_fields), "Gender");
        RadioGroup group = gender.findViewById(R.id.rg_select);
        assertEquals(2, group.getChildCount());
        assertTrue(((RadioButton) group.getChildAt(1)).isChecked());
        // The screen is closed without saving, and the Mobile row is then looked up on the page
        // anew.
        gender.finish();

        ModifyInfoActivity mobile = edit(account, pager.findViewWithTag(EmployeeViewPager.TAG + 1).findViewById(R.id.employee_page_fields), "Mobile");
        // erin has no mobile number on the org-south page, so the box starts empty.
        assertEquals("", ((EditText) mobile.findViewById(R.id.modify_tel_edit)).getText().toString());
        save(mobile, "12ab");
        // "12ab" fails the field's format check, and the toast names the Mobile field.
        assertEquals(app.getString(R.string.please_input_right_form, "Mobile"), ShadowToast.getTextOfLatestToast());

        save(mobile, "13811112222");
        back(account, mobile);
        // The success toast starts with the field's label.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Mobile"));
        AppTestHelper.waitFor(() -> rows(pager.findViewWithTag(EmployeeViewPager.TAG + 1).findViewById(R.id.employee_page_fields)).contains("Mobile=13811112222"));
    }
}
