package com.selnotro.atwork.modules.bing;

import android.app.Activity;
import android.app.Application;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.selnotro.atwork.AppTestHelper;
import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.model.ShowListItem;
import com.selnotro.atwork.infrastructure.newmessage.messageEnum.ParticipantType;
import com.selnotro.atwork.modules.bing.activity.ContactCommonListActivity;
import com.selnotro.atwork.modules.bing.model.ContactCommonListViewMode;
import com.selnotro.atwork.modules.chat.ChatTestSupport;
import com.selnotro.atwork.modules.group.activity.UserSelectActivity;
import com.selnotro.atwork.modules.main.activity.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static com.selnotro.atwork.modules.chat.ChatTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * E8: a bing's receivers (SHOW) and picking members to @ (SELECT: the sender can be picked, the
 * user not; the picks go back through UserSelectActivity.SelectedUserStore).
 */
@RunWith(RobolectricTestRunner.class)
public class ContactCommonListTest {

    private Application app;
    private String bingId;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AppTestHelper.loginAs(app, "alice", "alice-pass-1");
        Robolectric.buildActivity(MainActivity.class).setup();
        bingId = BingTestSupport.postTextBing(ChatTestSupport.tokenOf("bob", "bob-pass-1"), "review at 4", "u-alice", "u-carol");
    }

    @After
    public void tearDown() {
        ChatTestSupport.tearDown();
    }

    private Activity open(ContactCommonListViewMode mode) {
        return Robolectric.buildActivity(ContactCommonListActivity.class, ContactCommonListActivity.createIntent(app, mode,
                ParticipantType.Bing, bingId, null)).setup().get();
    }

    @Test
    public void e8_bing_receivers_list() {
        Activity screen = open(ContactCommonListViewMode.SHOW);
        RecyclerView list = screen.findViewById(R.id.rv_contact_list);
        await("receivers", () -> 2 == list.getAdapter().getItemCount());
        assertEquals("Receivers", ((TextView) screen.findViewById(R.id.title_bar_common_title)).getText().toString());
    }

    @Test
    public void e8_pick_members_to_mention() {
        Activity screen = open(ContactCommonListViewMode.SELECT);
        RecyclerView list = screen.findViewById(R.id.rv_contact_list);
        await("members", () -> 2 == list.getAdapter().getItemCount());
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        list.getChildAt(0).performClick();
        screen.findViewById(R.id.group_at_ok).performClick();
        List<ShowListItem> picked = UserSelectActivity.SelectedUserStore.getSelectedUsers();
        assertEquals(1, picked.size());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void e8_search_select_all_and_mention_everyone() {
        Activity screen = open(ContactCommonListViewMode.SELECT);
        RecyclerView list = screen.findViewById(R.id.rv_contact_list);
        await("members", () -> 2 == list.getAdapter().getItemCount());
        ((android.widget.EditText) screen.findViewById(R.id.search_head_edit)).setText("car");
        assertEquals(1, list.getAdapter().getItemCount());
        ((android.widget.EditText) screen.findViewById(R.id.search_head_edit)).setText("");
        assertEquals(2, list.getAdapter().getItemCount());

        TextView selectAll = screen.findViewById(R.id.title_bar_common_right_text);
        selectAll.performClick();
        selectAll.performClick();
        screen.findViewById(R.id.group_at_ok).performClick();
        assertTrue("nothing picked: the screen stays", !screen.isFinishing());

        screen.findViewById(R.id.at_all_members_layout).performClick();
        assertEquals(2, UserSelectActivity.SelectedUserStore.getSelectedUsers().size());
        assertTrue(screen.isFinishing());
    }
}
