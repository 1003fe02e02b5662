package com.selnotro.atwork.modules.contact;

import android.app.Application;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.model.ShowListItem;
import com.selnotro.atwork.infrastructure.model.user.User;
import com.selnotro.atwork.manager.UserManager;
import com.selnotro.atwork.modules.contact.activity.PersonalInfoActivity;
import com.selnotro.atwork.modules.contact.activity.SyncContactFailedActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import static com.selnotro.atwork.modules.contact.ContactTestHelper.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * B7 (failed records): the contacts a phone sync could not write, each opening its profile.
 */
@RunWith(RobolectricTestRunner.class)
public class SyncFailedTest {

    @Test
    public void b7_failed_sync_records_are_listed_and_open_the_profile() {
        Application app = RuntimeEnvironment.getApplication();
        ContactTestHelper.loginWithOrgs(app, "alice", "alice-pass-1");
        ArrayList<ShowListItem> failed = new ArrayList<>();
        User bob = UserManager.getInstance().queryUserInSync(app, "u-bob", null);
        failed.add(bob);
        SyncContactFailedActivity activity = Robolectric.buildActivity(SyncContactFailedActivity.class,
                SyncContactFailedActivity.newIntent(app, failed)).setup().get();
        assertTrue(((TextView) activity.findViewById(R.id.title_bar_common_title)).getText().toString().contains("1"));

        ListView list = activity.findViewById(R.id.lv_record_sync_failed);
        assertEquals(1, list.getAdapter().getCount());
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Intent[] next = new Intent[1];
        waitFor(() -> null != (next[0] = shadowOf(app).getNextStartedActivity()));
        assertEquals(PersonalInfoActivity.class.getName(), next[0].getComponent().getClassName());
    }
}
