/*
 * Tests UserSelectActivity. The first test opens it as the app does: picking two contacts must put
 * the count on the confirm button and return both through SelectedUserStore with RESULT_OK. The
 * second test builds the picker directly with a maximum and one contact already selected, and
 * checks that a pick beyond the maximum shows the tip and is not kept.
 */
package com.selnotro.atwork.modules.group;

import android.app.Activity;
import android.app.Application;
import android.widget.TextView;

import com.selnotro.atwork.AppTestHelper;
import com.selnotro.atwork.MainScreen;
import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.model.ShowListItem;
import com.selnotro.atwork.infrastructure.model.user.User;
import com.selnotro.atwork.modules.contact.ContactTestHelper;
import com.selnotro.atwork.modules.group.activity.UserSelectActivity;
import com.selnotro.atwork.modules.group.module.UserSelectControlAction;
import com.velbevan.db.service.dao.UserDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Picking contacts in ContactFragment inside UserSelectActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class UserSelectTest {

    /**
     * The application context, used for the string lookup and to build the picker's intent.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void pick_two_contacts() {
        // after alice's login: the main screen's fab -> Meetings -> start: the picker
        UserSelectActivity activity = ContactTestHelper.openPicker("alice", "alice-pass-1");
        ContactTestHelper.pick(activity, "u-bob", "u-carol");
        // The label must be R.string.ok_with_num formatted with "2", the number of picks.
        assertEquals(app.getString(R.string.ok_with_num, "2"), ((TextView) activity.findViewById(R.id.user_select_confirm)).getText().toString());
        activity.findViewById(R.id.user_select_confirm).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        List<String> picked = new ArrayList<>();
        // The picks are read from the static SelectedUserStore after confirming, not from a result
        // intent.
        for (ShowListItem item : UserSelectActivity.SelectedUserStore.getSelectedUsers()) {
            picked.add(item.getId());
        }
        // The size check, together with the two contains checks, means the result holds exactly
        // bob and carol with no duplicate.
        assertEquals(2, picked.size());
        assertTrue(picked.toString(), picked.contains("u-bob") && picked.contains("u-carol"));
    }

    /** No screen of the app asks the picker for a maximum: the picker is built here with one. */
    @Test
    public void select_over_max_is_refused_with_the_tip() {
        // The returned screen is not used: the call only logs alice in and starts loading her
        // contacts.
        MainScreen.open("alice", "alice-pass-1");
        // the picker lists the users the main screen has stored by then
        AppTestHelper.waitFor(() -> UserDao.getInstance().queryAllUsers().stream()
                .filter(user -> "u-bob".equals(user.mUserId) || "u-carol".equals(user.mUserId)).count() == 2);
        // dave is passed as already selected, so with a maximum of 2 only one more pick fits: bob
        // takes it and carol exceeds it.
        User dave = new User();
        dave.mUserId = "u-dave";
        // dave is already in the group: one more may be picked
        UserSelectControlAction action = new UserSelectControlAction()
                .setSelectMode(UserSelectActivity.SelectMode.SELECT)
                .setSelectAction(UserSelectActivity.SelectAction.DISCUSSION)
                .setMax(2).setMaxTip("At most 2")
                .setSelectedContacts(Collections.singletonList(dave));
        UserSelectActivity activity = Robolectric.buildActivity(UserSelectActivity.class, UserSelectActivity.createIntent(app, action)).setup().get();
        ContactTestHelper.pick(activity, "u-bob");
        // The first pick stays within the maximum, so no toast has been shown.
        assertEquals(null, ShadowToast.getTextOfLatestToast());
        ContactTestHelper.pick(activity, "u-carol");
        assertEquals("At most 2", ShadowToast.getTextOfLatestToast());
        // A count of 1 means the ids hold only bob: neither the refused carol nor the pre-selected
        // dave is among them.
        assertEquals(1, activity.getSelectedIds().size());
    }
}
