/*
 * Tests the screen that shows who read a group message. alice creates a group with bob and carol
 * over the API and sends a message from the chat screen. bob then posts a read receipt for it. The
 * screen opened from the message's long-press menu must list carol as not read and bob as read.
 * The test stores mAlice and mGroup as soon as it has them, so tearDown can delete the group with
 * alice's token even when the test fails partway.
 */
package com.selnotro.atwork.modules.group;

import android.support.v7.app.AlertDialog;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.selnotro.atwork.MainScreen;
import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.UrlConstantManager;
import com.selnotro.atwork.api.sdk.net.HttpRequester;
import com.selnotro.atwork.infrastructure.model.ShowListItem;
import com.selnotro.atwork.infrastructure.newmessage.post.ChatPostMessage;
import com.selnotro.atwork.modules.chat.ChatTestSupport;
import com.selnotro.atwork.modules.chat.activity.ChatDetailActivity;
import com.selnotro.atwork.modules.chat.session.SessionManager;
import com.selnotro.atwork.modules.group.activity.DiscussionReadUnreadActivity;
import com.selnotro.atwork.infrastructure.newmessage.ChatStatus;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.Predicate;

import static com.selnotro.atwork.modules.chat.ChatTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Who of a group read one of my messages, opened from the message's menu in the group's chat
 * (main screen -> contacts tab -> group chats -> the group).
 */
@RunWith(RobolectricTestRunner.class)
public class ReadUnreadTest {

    /**
     * alice's token, kept for the deletion in tearDown.
     */
    private String mAlice;
    /**
     * Stays null until the group is created, so tearDown deletes nothing when creation failed.
     */
    private String mGroup;

    /** The group goes again, so other tests see the seeded groups only. */
    @After
    public void tearDown() {
        if (null != mGroup) {
            HttpRequester.getInstance().delete(UrlConstantManager.getInstance().getApiUrl()
                    + "discussions/" + mGroup + "?access_token=" + mAlice);
        }
        ChatTestSupport.tearDown();
    }

    private static String titleOf(DiscussionReadUnreadActivity activity) {
        return ((TextView) activity.findViewById(R.id.title_bar_common_title)).getText().toString();
    }

    /**
     * Returns the id of the first row, which is the only row when one member is listed.
     */
    private static String onlyRow(DiscussionReadUnreadActivity activity) {
        ListView list = activity.findViewById(R.id.group_read_un_read_list_view);
        return ((ShowListItem) list.getAdapter().getItem(0)).getId();
    }

    @Test
    public void who_read_my_group_message_and_who_did_not() {
        // The chained assignment sets both the local variable used by the lambdas and the field
        // read by tearDown.
        String alice = mAlice = ChatTestSupport.tokenOf("alice", "alice-pass-1");
        JsonObject create = new JsonObject();
        create.add("members", ChatTestSupport.ids("u-bob", "u-carol"));
        String group = mGroup = ChatTestSupport.post(alice, "discussions", create).getAsJsonObject("result").get("discussion_id").getAsString();
        ChatDetailActivity chat = MainScreen.openGroup(MainScreen.open("alice", "alice-pass-1").get(), group);
        ((TextView) chat.findViewById(R.id.chat_input_text)).setText("Lunch at noon?");
        chat.findViewById(R.id.chat_input_send).performClick();
        // The test waits until the session's last message is marked sent, so the lastMessageId
        // read next is the id of this message.
        await("sent", () -> ChatStatus.Sended == SessionManager.getInstance().findSession(group, null).lastMessageStatus);
        String messageId = SessionManager.getInstance().findSession(group, null).lastMessageId;

        // bob's receipt to alice names the message id, which marks the message as read by bob.
        JsonObject receipt = new JsonObject();
        receipt.addProperty("to", "u-alice");
        receipt.add("msg_ids", ChatTestSupport.ids(messageId));
        ChatTestSupport.post(ChatTestSupport.tokenOf("bob", "bob-pass-1"), "messages/receipts", receipt);

        ListView list = chat.findViewById(R.id.chat_detail_list);
        // Picks the chat row whose message has the sent id as its deliveryId.
        Predicate<Object> mine = item -> item instanceof ChatPostMessage && messageId.equals(((ChatPostMessage) item).deliveryId);
        await("my bubble", () -> null != MainScreen.row(list, mine));
        // The long press goes to the right-side content of the row, where the user's own messages
        // show.
        MainScreen.row(list, mine).findViewById(R.id.ll_chat_right_content).performLongClick();
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        // The "Who read it" entry is expected last, at position count - 1.
        int last = menu.getListView().getAdapter().getCount() - 1;
        assertEquals("Who read it", menu.getListView().getAdapter().getItem(last));
        shadowOf(menu.getListView()).performItemClick(last);
        DiscussionReadUnreadActivity reads = ChatTestSupport.started(chat, DiscussionReadUnreadActivity.class);
        // The screen opens on the unread list, with the count in its title. carol is the only
        // member who has not read the message.
        await("unread list", () -> "Not read (1)".equals(titleOf(reads)));
        assertEquals("u-carol", onlyRow(reads));
        // The title bar's right text switches to the read list, where bob is the only entry.
        reads.findViewById(R.id.title_bar_common_right_text).performClick();
        await("read list", () -> "Read (1)".equals(titleOf(reads)));
        assertEquals("u-bob", onlyRow(reads));
    }
}
