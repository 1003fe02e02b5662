package com.selnotro.atwork.modules.group;

import android.app.Activity;
import android.app.Application;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.selnotro.atwork.AppTestHelper;
import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.model.ShowListItem;
import com.selnotro.atwork.infrastructure.support.AppConfig;
import com.selnotro.atwork.modules.chat.ChatTestSupport;
import com.selnotro.atwork.modules.group.activity.DiscussionMemberSelectActivity;
import com.selnotro.atwork.modules.group.activity.UserSelectActivity;
import com.selnotro.atwork.modules.group.module.DiscussionMemberSelectControlAction;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static com.selnotro.atwork.modules.chat.ChatTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * D2: picking members of a group (DiscussionMemberSelectActivity), and the picks it refuses.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupAtTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private String mAlice;
    private String mGroup;

    /** The group goes again, so other tests see the seeded groups only. */
    @After
    public void tearDown() {
        AppConfig.DISCUSSION_MEMBER_SELECT_MAX = 50;
        if (null != mGroup) {
            com.selnotro.atwork.api.sdk.net.HttpRequester.getInstance().delete(com.selnotro.atwork.api.sdk.UrlConstantManager.getInstance().getApiUrl()
                    + "discussions/" + mGroup + "?access_token=" + mAlice);
        }
        ChatTestSupport.tearDown();
    }

    private DiscussionMemberSelectActivity open(int mode) {
        String alice = mAlice = ChatTestSupport.tokenOf("alice", "alice-pass-1");
        JsonObject create = new JsonObject();
        create.add("members", ChatTestSupport.ids("u-bob", "u-carol", "u-erin"));
        String group = mGroup = ChatTestSupport.post(alice, "discussions", create).getAsJsonObject("result").get("discussion_id").getAsString();
        AppTestHelper.loginAs(app, "alice", "alice-pass-1");
        UserSelectActivity.SelectedUserStore.clear();
        DiscussionMemberSelectControlAction action = new DiscussionMemberSelectControlAction().setDiscussionId(group).setSelectMode(mode);
        DiscussionMemberSelectActivity activity = Robolectric.buildActivity(DiscussionMemberSelectActivity.class,
                DiscussionMemberSelectActivity.createIntent(app, action)).setup().get();
        ListView list = activity.findViewById(R.id.group_at_list_view);
        await("members", () -> 3 == list.getAdapter().getCount() - list.getHeaderViewsCount());
        return activity;
    }

    /** Taps the member's row. */
    private static void tap(ListView list, String userId) {
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++) {
            if (userId.equals(((ShowListItem) list.getAdapter().getItem(i)).getId())) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
            }
        }
    }

    @Test
    public void d2_pick_two_members_of_the_group() {
        DiscussionMemberSelectActivity activity = open(1);
        ListView list = activity.findViewById(R.id.group_at_list_view);
        tap(list, "u-bob");
        tap(list, "u-erin");
        activity.findViewById(R.id.group_at_ok).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        List<ShowListItem> picked = UserSelectActivity.SelectedUserStore.getSelectedUsers();
        assertEquals(2, picked.size());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void d2_nothing_picked_and_picking_over_the_limit_are_refused() {
        DiscussionMemberSelectActivity activity = open(1);
        activity.findViewById(R.id.group_at_ok).performClick();
        assertEquals(activity.getString(R.string.select_user_zero), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        AppConfig.DISCUSSION_MEMBER_SELECT_MAX = 1;
        ListView list = activity.findViewById(R.id.group_at_list_view);
        tap(list, "u-bob");
        tap(list, "u-carol");
        assertEquals("You can pick at most 1", ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.group_at_ok).performClick();
        assertEquals(1, UserSelectActivity.SelectedUserStore.getSelectedUsers().size());
    }
}
