/*
 * Creates ten groups through the discussions API with alice's token and has bob send her a file
 * message, then walks the app from the file's dialog to forward, the contact picker, its
 * group-chats header, and SelectDiscussionListActivity. There it searches, taps result rows, and
 * reads the picks from the static SelectDiscussionListActivity.getSelectedDiscussions(). Every
 * created group id is kept so tearDown can delete them with the same token.
 */
package com.selnotro.atwork.modules.group;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.selnotro.atwork.AppTestHelper;
import com.selnotro.atwork.MainScreen;
import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.UrlConstantManager;
import com.selnotro.atwork.api.sdk.net.HttpRequester;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.FileTransferChatMessage;
import com.selnotro.atwork.modules.chat.ChatTestSupport;
import com.selnotro.atwork.modules.chat.activity.ChatDetailActivity;
import com.selnotro.atwork.modules.group.activity.SelectDiscussionListActivity;
import com.selnotro.atwork.modules.group.activity.TransferMessageActivity;
import com.selnotro.atwork.modules.group.activity.UserSelectActivity;
import com.selnotro.atwork.modules.main.activity.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static com.selnotro.atwork.modules.chat.ChatTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Rules of the group search and pick, reached as a user forwards a received file: the file's
 * screen -> forward -> pick contacts and groups -> the picker's group chats row. Picks stop at the
 * forward's limit (9), a pick is taken back by a second tap, a search may find nothing. (Forwarding
 * to a picked group: ImageSwitcherTest.forward_to_a_group_picked_from_the_contact_pickers_group_chats.)
 */
@RunWith(RobolectricTestRunner.class)
public class DiscussionSelectTest {

    /**
     * Token kept for tearDown; set before any group is created.
     */
    private String mAlice;
    /**
     * Ids are added as each group is created, so a test that fails partway still deletes those
     * already made.
     */
    private final List<String> mGroups = new ArrayList<>();

    @After
    public void tearDown() {
        for (String group : mGroups) {
            HttpRequester.getInstance().delete(UrlConstantManager.getInstance().getApiUrl() + "discussions/" + group + "?access_token=" + mAlice);
        }
        ChatTestSupport.tearDown();
    }

    private static void search(SelectDiscussionListActivity activity, String keyword) {
        ((EditText) activity.findViewById(R.id.title_bar_chat_search_key)).setText(keyword);
        // Advances the main looper's clock by one second, so work the text change posted or
        // delayed runs before the results are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** The laid-out row of the found discussion with this name. */
    private static View row(RecyclerView list, String name) {
        // The test sizes and lays out the list itself. It is 1080 wide and 20000 tall, tall enough
        // that all ten result rows are bound as children at once; a shorter list would bind only
        // the rows that fit.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (name.equals(((TextView) row.findViewById(R.id.tv_discussion_name)).getText().toString())) {
                return row;
            }
        }
        // null, when no row matches yet, is what the await below polls on.
        return null;
    }

    @Test
    public void group_picks_stop_at_the_forward_limit_and_a_second_tap_takes_one_back() {
        // alice's ten clubs, and bob's file to her
        mAlice = ChatTestSupport.tokenOf("alice", "alice-pass-1");
        // Ten clubs, one more than the nine a forward can take, so the last tap must be refused.
        for (int i = 1; i <= 10; i++) {
            JsonObject create = new JsonObject();
            create.addProperty("name", "Club " + i);
            create.add("members", ChatTestSupport.ids("u-bob", "u-carol"));
            mGroups.add(ChatTestSupport.post(mAlice, "discussions", create).getAsJsonObject("result").get("discussion_id").getAsString());
        }
        MainActivity main = MainScreen.open("alice", "alice-pass-1").get();
        // A text message addressed to u-alice is turned into a FILE message by replacing its type
        // and body.
        JsonObject file = ChatTestSupport.text("u-alice", "");
        file.addProperty("type", "FILE");
        JsonObject body = new JsonObject();
        body.addProperty("name", "plan.pdf");
        body.addProperty("size", 10);
        body.addProperty("media_id", "d4-plan");
        body.addProperty("file_type", "pdf");
        file.add("body", body);
        ChatTestSupport.send(ChatTestSupport.tokenOf("bob", "bob-pass-1"), file);

        ChatDetailActivity chat = MainScreen.openSession(main, "u-bob");
        ListView messages = chat.findViewById(R.id.chat_detail_list);
        await("file bubble", () -> null != MainScreen.row(messages, item -> item instanceof FileTransferChatMessage));
        MainScreen.row(messages, item -> item instanceof FileTransferChatMessage).findViewById(R.id.chat_left_file_line).performClick();
        AppTestHelper.idle();
        // The file's dialog has a more button; the first entry of the popup it opens starts the
        // forward screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.title_bar_main_more_btn).performClick();
        ((ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()).getChildAt(0).performClick();
        TransferMessageActivity forward = ChatTestSupport.started(chat, TransferMessageActivity.class);
        forward.findViewById(R.id.tv_transfer_select_contacts).performClick();
        UserSelectActivity picker = ChatTestSupport.started(forward, UserSelectActivity.class);
        ListView contacts = picker.findViewById(R.id.contact_list_view);
        // Only header views are checked; getView builds each header so its text can be matched
        // against the group-chats title.
        for (int i = 0; i < contacts.getHeaderViewsCount(); i++) {
            View head = contacts.getAdapter().getView(i, null, contacts);
            if (MainScreen.text(head).contains(picker.getString(R.string.title_discussion))) {
                head.performClick();
            }
        }
        SelectDiscussionListActivity groups = ChatTestSupport.started(picker, SelectDiscussionListActivity.class);

        RecyclerView list = groups.findViewById(R.id.rv_result);
        search(groups, "Club");
        // Club 10 showing means all ten rows are bound, given the tall layout in row().
        await("results", () -> null != row(list, "Club 10"));
        // Taps 1 to 9 pick nine groups; tap 10 exceeds the limit, so it shows the over-max toast
        // and the count stays 9.
        for (int i = 1; i <= 10; i++) {
            row(list, "Club " + i).performClick();
        }
        assertEquals(groups.getString(R.string.select_session_over_max), ShadowToast.getTextOfLatestToast());
        assertEquals(9, SelectDiscussionListActivity.getSelectedDiscussions().size());
        // A second tap on a picked row unpicks it (9 to 8), which frees room for Club 10 to be
        // added.
        row(list, "Club 1").performClick();
        assertEquals(8, SelectDiscussionListActivity.getSelectedDiscussions().size());
        row(list, "Club 10").performClick();
        assertEquals("Added", ShadowToast.getTextOfLatestToast());
        assertEquals(9, SelectDiscussionListActivity.getSelectedDiscussions().size());

        search(groups, "zzz");
        // A keyword with no match shows the no-result panel and hides the result area.
        await("no result", () -> View.VISIBLE == groups.findViewById(R.id.ll_no_result).getVisibility());
        assertEquals(View.GONE, groups.findViewById(R.id.rl_search_result).getVisibility());
    }
}
