package com.selnotro.atwork.modules.aboutme.profile;

import android.app.Application;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.model.Employee;
import com.selnotro.atwork.infrastructure.model.employee.DataSchema;
import com.selnotro.atwork.manager.EmployeeManager;
import com.selnotro.atwork.modules.contact.ContactTestHelper;
import com.velbevan.db.service.dao.UserDao;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static com.selnotro.atwork.modules.contact.ContactTestHelper.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * B18: editing one profile field (the user's own, or an employee field by its schema) in
 * ModifyInfoFragment, hosted by ModifyInfoActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class ModifyInfoTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        ContactTestHelper.loginWithOrgs(app, "erin", "erin-pass-1");
    }

    private ModifyInfoActivity open(android.content.Intent intent) {
        return Robolectric.buildActivity(ModifyInfoActivity.class, intent).setup().get();
    }

    @Test
    public void b18_edit_the_nickname() {
        ModifyInfoActivity activity = open(ModifyInfoActivity.getIntent(app, app.getString(R.string.nickname), "Erin Sun"));
        EditText edit = activity.findViewById(R.id.modify_tel_edit);
        assertEquals("Erin Sun", edit.getText().toString());

        edit.setText("Erin S.");
        activity.findViewById(R.id.title_bar_common_right_text).performClick();
        waitFor(activity::isFinishing);
        assertEquals(app.getString(R.string.update_contact_info_success, app.getString(R.string.nickname)), ShadowToast.getTextOfLatestToast());
        assertEquals("Erin S.", UserDao.getInstance().queryUser("u-erin").mName);
    }

    @Test
    public void b18_an_empty_value_or_an_emoji_nickname_is_not_sent() {
        ModifyInfoActivity activity = open(ModifyInfoActivity.getIntent(app, app.getString(R.string.nickname), "Erin Sun"));
        EditText edit = activity.findViewById(R.id.modify_tel_edit);
        edit.setText("");
        activity.findViewById(R.id.title_bar_common_right_text).performClick();
        assertEquals(app.getString(R.string.please_input_modify_info, app.getString(R.string.nickname)), ShadowToast.getTextOfLatestToast());

        edit.setText("Erin \u2600");
        activity.findViewById(R.id.title_bar_common_right_text).performClick();
        assertEquals(app.getString(R.string.not_support_emoji), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void b18_edit_an_employee_field_checked_by_its_type() {
        Employee erin = EmployeeManager.getInstance().queryEmpInSync(app, "u-erin", "org-south");
        DataSchema mobile = erin.dataSchemaList.get(1);
        ModifyInfoActivity activity = open(ModifyInfoActivity.getIntent(app, erin, mobile, ""));
        EditText edit = activity.findViewById(R.id.modify_tel_edit);

        edit.setText("12ab");
        activity.findViewById(R.id.title_bar_common_right_text).performClick();
        assertEquals(app.getString(R.string.please_input_right_form, "Mobile"), ShadowToast.getTextOfLatestToast());

        edit.setText("13811112222");
        activity.findViewById(R.id.title_bar_common_right_text).performClick();
        waitFor(activity::isFinishing);
        Employee fresh = com.velbevan.db.service.dao.EmployeeDao.getInstance().queryEmployee("u-erin", "org-south");
        assertEquals("org-south", fresh.orgCode);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Mobile"));
    }

    @Test
    public void b18_a_radio_field_offers_its_options() {
        Employee erin = EmployeeManager.getInstance().queryEmpInSync(app, "u-erin", "org-south");
        DataSchema gender = erin.dataSchemaList.get(4);
        ModifyInfoActivity activity = open(ModifyInfoActivity.getIntent(app, erin, gender, "female"));
        RadioGroup group = activity.findViewById(R.id.rg_select);
        assertEquals(2, group.getChildCount());
        assertTrue(((RadioButton) group.getChildAt(1)).isChecked());
    }
}
