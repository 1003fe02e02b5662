package com.selnotro.atwork.modules.group;

import android.app.Application;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.selnotro.atwork.AppTestHelper;
import com.selnotro.atwork.R;
import com.selnotro.atwork.modules.chat.ChatTestSupport;
import com.selnotro.atwork.modules.group.activity.DiscussionListActivity;
import com.selnotro.atwork.modules.group.activity.SelectDiscussionListActivity;
import com.selnotro.atwork.modules.group.module.DiscussionSelectControlAction;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Collections;

import static com.selnotro.atwork.modules.chat.ChatTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * D4 search and pick discussions in SelectDiscussionListActivity: the picks, the limit, no result.
 */
@RunWith(RobolectricTestRunner.class)
public class DiscussionSelectTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        ChatTestSupport.tearDown();
    }

    private static void search(SelectDiscussionListActivity activity, String keyword) {
        ((EditText) activity.findViewById(R.id.title_bar_chat_search_key)).setText(keyword);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** The laid-out row of the found discussion with this name. */
    private static View row(RecyclerView list, String name) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 2000);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (name.equals(((TextView) row.findViewById(R.id.tv_discussion_name)).getText().toString())) {
                return row;
            }
        }
        return null;
    }

    @Test
    public void d4_search_and_pick_discussions_up_to_the_limit() {
        AppTestHelper.loginAs(app, "alice", "alice-pass-1");
        DiscussionListActivity groups = Robolectric.buildActivity(DiscussionListActivity.class, DiscussionListActivity.getIntent(app)).setup().get();
        await("discussions stored", () -> ((ListView) groups.findViewById(R.id.lw_items)).getAdapter().getCount() >= 2);

        DiscussionSelectControlAction action = new DiscussionSelectControlAction().setMax(1).setMaxTip("Pick one chat at most")
                .setSelectedDiscussionIds(Collections.emptyList());
        SelectDiscussionListActivity activity = Robolectric.buildActivity(SelectDiscussionListActivity.class,
                SelectDiscussionListActivity.getIntent(app, action)).setup().get();
        RecyclerView list = activity.findViewById(R.id.rv_result);
        search(activity, "n");
        await("results", () -> null != row(list, "Lunch") && null != row(list, "North team"));

        row(list, "Lunch").performClick();
        assertEquals("Added", ShadowToast.getTextOfLatestToast());
        assertEquals("d-lunch", SelectDiscussionListActivity.getSelectedDiscussions().get(0).getId());

        row(list, "North team").performClick();
        AppTestHelper.idle();
        assertEquals("Pick one chat at most", ShadowToast.getTextOfLatestToast());
        assertEquals(1, SelectDiscussionListActivity.getSelectedDiscussions().size());

        row(list, "Lunch").performClick();
        assertTrue(SelectDiscussionListActivity.getSelectedDiscussions().isEmpty());

        search(activity, "zzz");
        await("no result", () -> View.VISIBLE == activity.findViewById(R.id.ll_no_result).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.rl_search_result).getVisibility());
    }
}
