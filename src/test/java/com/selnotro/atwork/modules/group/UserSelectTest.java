package com.selnotro.atwork.modules.group;

import android.app.Activity;
import android.app.Application;
import android.widget.ListView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.model.ShowListItem;
import com.selnotro.atwork.infrastructure.model.user.User;
import com.selnotro.atwork.manager.SyncManager;
import com.velbevan.db.service.dao.UserDao;
import com.selnotro.atwork.modules.contact.ContactTestHelper;
import com.selnotro.atwork.modules.group.activity.UserSelectActivity;
import com.selnotro.atwork.modules.group.module.UserSelectControlAction;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static com.selnotro.atwork.modules.contact.ContactTestHelper.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * B3: picking contacts in ContactFragment inside UserSelectActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class UserSelectTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** alice logged in, her starred contacts (bob, carol) stored by the login sync; the picker open. */
    private UserSelectActivity openPicker(int max, User... preselected) {
        ContactTestHelper.loginWithOrgs(app, "alice", "alice-pass-1");
        SyncManager.getInstance().startSync(app);
        waitFor(() -> UserDao.getInstance().queryAllUsers().size() >= 2);
        UserSelectControlAction action = new UserSelectControlAction()
                .setSelectMode(UserSelectActivity.SelectMode.SELECT)
                .setSelectAction(UserSelectActivity.SelectAction.DISCUSSION)
                .setMax(max).setMaxTip("At most " + max)
                .setSelectedContacts(java.util.Arrays.asList(preselected));
        return Robolectric.buildActivity(UserSelectActivity.class, UserSelectActivity.createIntent(app, action)).setup().get();
    }

    /** Taps the list row of the user (header rows come first). */
    private void tapUser(Activity activity, String userId) {
        ListView list = activity.findViewById(R.id.contact_list_view);
        waitFor(() -> indexOf(list, userId) >= 0);
        int position = indexOf(list, userId);
        list.performItemClick(null, position, position);
    }

    private int indexOf(ListView list, String userId) {
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            if (item instanceof User && userId.equals(((User) item).mUserId)) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void b3_pick_two_contacts() {
        UserSelectActivity activity = openPicker(10);
        tapUser(activity, "u-bob");
        tapUser(activity, "u-carol");
        activity.findViewById(R.id.user_select_confirm).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        List<String> picked = new ArrayList<>();
        for (ShowListItem item : UserSelectActivity.SelectedUserStore.getSelectedUsers()) {
            picked.add(item.getId());
        }
        assertEquals(2, picked.size());
        assertTrue(picked.contains("u-bob") && picked.contains("u-carol"));
    }

    @Test
    public void b3_select_over_max_is_refused_with_the_tip() {
        User dave = new User();
        dave.mUserId = "u-dave";
        // dave is already in the group: one more may be picked
        UserSelectActivity activity = openPicker(2, dave);
        tapUser(activity, "u-bob");
        assertEquals(null, ShadowToast.getTextOfLatestToast());
        tapUser(activity, "u-carol");
        assertEquals("At most 2", ShadowToast.getTextOfLatestToast());
        assertEquals(1, activity.getSelectedIds().size());
    }
}
