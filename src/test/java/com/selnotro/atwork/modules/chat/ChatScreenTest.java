/*
 * Drives the chat features end to end under Robolectric. In each test, alice logs in through the
 * main screen and another seeded user posts messages straight to the test server through
 * ChatTestSupport. The test then uses await to run the main looper until the app's message
 * connection has delivered them, and checks the rows, the stored messages and the sessions. The
 * other side is checked through the server's poll endpoint: polled fetches it, and erinReceived,
 * hasReceipt and the burn test scan what it returns. Rows come from ChatTestSupport.row, which
 * lays the list out on every call, so lookups are repeated inside await conditions rather than
 * kept. Each text carries a random UUID, so rows and polled messages left by earlier tests in the
 * same process never match.
 */
package com.selnotro.atwork.modules.chat;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.selnotro.atwork.MainScreen;
import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.UrlConstantManager;
import com.selnotro.atwork.api.sdk.net.HttpRequester;
import com.selnotro.atwork.infrastructure.model.Session;
import com.selnotro.atwork.infrastructure.newmessage.ChatStatus;
import com.selnotro.atwork.infrastructure.newmessage.post.ChatPostMessage;
import com.selnotro.atwork.modules.chat.activity.ChatDetailActivity;
import com.selnotro.atwork.modules.chat.component.SessionItemView;
import com.selnotro.atwork.component.WorkplusSwitchCompat;
import com.selnotro.atwork.modules.chat.activity.ChatInfoActivity;
import com.selnotro.atwork.modules.chat.component.chat.LeftTextChatItemView;
import com.selnotro.atwork.modules.chat.component.chat.RightTextChatItemView;
import com.selnotro.atwork.modules.chat.component.chat.SystemChatItemView;
import com.selnotro.atwork.modules.chat.component.chat.TemplateMessageView;
import com.selnotro.atwork.modules.chat.component.chat.RedEnvelopeNoticeChatItemView;
import com.selnotro.atwork.modules.app.activity.WebViewActivity;
import com.selnotro.atwork.modules.app.model.WebViewControlAction;
import com.selnotro.atwork.modules.chat.fragment.ChatDetailFragment;
import com.selnotro.atwork.modules.chat.session.SessionManager;
import com.selnotro.atwork.modules.main.activity.MainActivity;
import com.velbevan.db.service.dao.BaseMessageDao;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import static com.selnotro.atwork.modules.chat.ChatTestSupport.await;
import static com.selnotro.atwork.modules.chat.ChatTestSupport.openChat;
import static com.selnotro.atwork.modules.chat.ChatTestSupport.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The sessions tab, the chat screen (receive, send, recall), the confirm button of an emergency
 * message, burn after reading, links in text, the stores behind the chat: from the
 * login screen and the main screen it leads to, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatScreenTest {

    @After
    public void tearDown() {
        // Runs AppTestHelper.settle and then closes the ImSocketService connection, so no socket
        // opened by this test keeps delivering into the next one.
        ChatTestSupport.tearDown();
    }

    @Test
    public void received_messages_show_in_the_sessions_list_with_their_unread_count() {
        // Logs alice in through the login screen; the sessions list read below belongs to this
        // main activity.
        MainActivity main = MainScreen.open("alice", "alice-pass-1").get();
        String dave = ChatTestSupport.tokenOf("dave", "dave-pass-1");
        String text = "lunch at noon? " + UUID.randomUUID();
        // The first message also contains text, so the row matches whichever of the two it shows
        // last; two sends make an unread count of at least two.
        ChatTestSupport.send(dave, ChatTestSupport.text("u-alice", "first " + text));
        ChatTestSupport.send(dave, ChatTestSupport.text("u-alice", text));
        // The sessions tab's list, whose rows are SessionItemView and expose their Session.
        ListView list = main.findViewById(R.id.chat_list_sessions);
        // the row shows the text first, the name once Dave's profile is fetched
        // and its unread count (dave's earlier messages, handed on again to a new process, may still come)
        await("Dave's session", () -> null != row(list, SessionItemView.class, text) && MainScreen.text(row(list, SessionItemView.class, text)).contains("Dave Zhang")
                && String.valueOf(row(list, SessionItemView.class, text).getSession().getUnreadNum())
                        .equals(((TextView) row(list, SessionItemView.class, text).findViewById(R.id.chat_item_new_messages_count)).getText().toString()));

        SessionItemView row = row(list, SessionItemView.class, text);
        Session session = row.getSession();
        // At least, not exactly, two: earlier unread messages from the same sender may be counted
        // as well.
        assertTrue(session.getUnreadNum() >= 2);

        // The click starts ChatDetailActivity; Robolectric only records the intent, which
        // getNextStartedActivity reads back.
        list.performItemClick(row, list.getPositionForView(row), 0);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(ChatDetailActivity.class.getName(), next.getComponent().getClassName());
        // Session identifiers take the form "u-" plus the user name, the same form openChat
        // builds.
        assertEquals("u-dave", next.getStringExtra(ChatDetailFragment.KEY_IDENTIFIER));
    }

    @Test
    public void chat_screen_shows_the_bubble_sends_a_reply_and_recalls_it() {
        String hello = "hello from erin " + UUID.randomUUID();
        // openChat sends the message as erin and waits until it is the session's last message
        // before opening the chat from its row.
        ChatDetailActivity chat = openChat("erin", ChatTestSupport.text("u-alice", hello));
        String erin = ChatTestSupport.tokenOf("erin", "erin-pass-1");
        ListView list = chat.findViewById(R.id.chat_detail_list);
        await("left bubble", () -> null != row(list, LeftTextChatItemView.class, hello));
        // With the chat open, its session's unread count is 0 once the bubble shows.
        assertEquals(0, SessionManager.getInstance().findSession("u-erin", null).getUnreadNum());

        String reply = "hi Erin " + UUID.randomUUID();
        ((TextView) chat.findViewById(R.id.chat_input_text)).setText(reply);
        // Sends whatever the input field holds, here the reply set just above.
        chat.findViewById(R.id.chat_input_send).performClick();
        await("right bubble", () -> null != row(list, RightTextChatItemView.class, reply));
        // The right bubble shows on its own, so acceptance of the send is checked separately,
        // through the session's last message status.
        await("sent", () -> ChatStatus.Sended == SessionManager.getInstance().findSession("u-erin", null).lastMessageStatus);
        // Checks delivery on the receiving side too, by polling the server as erin.
        assertTrue(erinReceived(erin, reply));

        RightTextChatItemView mine = row(list, RightTextChatItemView.class, reply);
        // The long-click menu of an own text bubble has undo as its first entry.
        mine.findViewById(R.id.ll_chat_right_content).performLongClick();
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(chat.getString(R.string.undo_message), menu.getListView().getAdapter().getItem(0));
        shadowOf(menu.getListView()).performItemClick(0);
        // The recall replaces the bubble with a system tip line.
        await("undo tip", () -> null != row(list, SystemChatItemView.class, "You recalled a message"));
    }

    /** What erin's own poll of the server returns holds the reply. */
    private boolean erinReceived(String erin, String reply) {
        // Only bodies that have content, that is text messages, are compared, so receipts and
        // other events in the poll are skipped.
        for (JsonElement message : polled(erin)) {
            JsonObject body = message.getAsJsonObject().getAsJsonObject("body");
            if (body.has("content") && reply.equals(body.get("content").getAsString())) {
                return true;
            }
        }
        return false;
    }

    /** Everything the server delivered to the user with this token so far. */
    private static JsonArray polled(String token) {
        // Fills the poll URL template with the token and 0, then unwraps the answer's
        // result.messages array.
        String result = HttpRequester.getInstance().get(String.format(UrlConstantManager.getInstance().getPollMessagesUrl(), token, 0)).result;
        return JsonParser.parseString(result).getAsJsonObject().getAsJsonObject("result").getAsJsonArray("messages");
    }

    private static boolean hasReceipt(String token, String deliveryId) {
        for (JsonElement item : polled(token)) {
            JsonObject event = item.getAsJsonObject();
            // True when a RECEIPT event's msg_ids array contains the delivery id; the array is
            // compared as its JSON text, so the id only has to appear inside it.
            if ("RECEIPT".equals(event.get("type").getAsString()) && event.getAsJsonObject("body").getAsJsonArray("msg_ids").toString().contains(deliveryId)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void read_receipts_go_both_ways() {
        JsonObject question = ChatTestSupport.text("u-alice", "did you read this? " + UUID.randomUUID());
        // The incoming message's id, which the receipt sent to carol has to list.
        String id = question.get("id").getAsString();
        ChatDetailActivity chat = openChat("carol", question);
        String carol = ChatTestSupport.tokenOf("carol", "carol-pass-1");
        // Opening the chat makes the app send a read receipt for the message, which shows up in
        // carol's poll.
        await("receipt to carol", () -> hasReceipt(carol, id));

        String yes = "yes " + UUID.randomUUID();
        ((TextView) chat.findViewById(R.id.chat_input_text)).setText(yes);
        chat.findViewById(R.id.chat_input_send).performClick();
        await("sent", () -> ChatStatus.Sended == SessionManager.getInstance().findSession("u-carol", null).lastMessageStatus);
        // The reply was the last message sent, so the session's last message id is the reply's id.
        String reply = SessionManager.getInstance().findSession("u-carol", null).lastMessageId;
        // the own message's menu tells whether carol read it, from the stored receipt
        ListView list = chat.findViewById(R.id.chat_detail_list);
        // No receipt for the reply is stored yet, so the read-status answer is the unread text.
        assertEquals(chat.getString(R.string.unread), readStatus(list, yes));
        // Carol's receipt is posted straight to messages/receipts, addressed to alice and listing
        // the reply's id.
        JsonObject receipt = new JsonObject();
        receipt.addProperty("to", "u-alice");
        receipt.add("msg_ids", ChatTestSupport.ids(reply));
        ChatTestSupport.post(carol, "messages/receipts", receipt);
        // The answer turns into one that begins with "Read " once the receipt has reached the app.
        await("receipt from carol", () -> readStatus(list, yes).startsWith("Read "));
    }

    @Test
    public void the_chat_shows_the_newest_page_of_stored_messages_and_deletes_one() {
        MainActivity main = MainScreen.open("alice", "alice-pass-1").get();
        // frank: few other tests write to alice as him
        String frank = ChatTestSupport.tokenOf("frank", "frank-pass-1");
        List<String> ids = new ArrayList<>();
        // 21 sent here plus the one below makes 22 messages; with a page of 20, the two oldest,
        // ids 0 and 1, stay off the newest page.
        for (int i = 0; i < 21; i++) {
            ids.add(ChatTestSupport.send(frank, ChatTestSupport.text("u-alice", "page " + i + " " + UUID.randomUUID())));
        }
        JsonObject last = ChatTestSupport.text("u-alice", "delete me " + UUID.randomUUID());
        ids.add(last.get("id").getAsString());
        // openChat sends last itself and waits until it is the session's last message, so it comes
        // after the 21 earlier ones.
        ListView list = openChat(main, "frank", last).findViewById(R.id.chat_detail_list);
        // The newest page holds ids 2 to 21, oldest first: position 19 shows ids.get(21) and
        // position 0 shows ids.get(2).
        await("newest page", () -> 20 == list.getCount() && ids.get(21).equals(((ChatPostMessage) list.getItemAtPosition(19)).deliveryId));
        for (int i = 0; i < 20; i++) {
            assertEquals(ids.get(i + 2), ((ChatPostMessage) list.getItemAtPosition(i)).deliveryId);
        }

        // The long-click menu of a received text bubble has delete as its first entry.
        row(list, LeftTextChatItemView.class, "delete me").findViewById(R.id.ll_chat_left_content).performLongClick();
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.delete_message), menu.getListView().getAdapter().getItem(0));
        shadowOf(menu.getListView()).performItemClick(0);
        // The delete has to remove both the stored message and its row.
        await("deleted", () -> null == BaseMessageDao.getInstance().queryMessage(ids.get(21)) && null == row(list, LeftTextChatItemView.class, "delete me"));
    }

    @Test
    public void links_in_a_received_text_are_marked_and_a_web_address_opens() {
        // The text holds a number and a web address, which should each become a clickable span,
        // and the word "call", which should not.
        String text = "call 138-0013-8000, see www.example.com today " + UUID.randomUUID();
        ChatDetailActivity chat = openChat("bob", ChatTestSupport.text("u-alice", text));
        ListView list = chat.findViewById(R.id.chat_detail_list);
        await("bubble", () -> null != row(list, LeftTextChatItemView.class, text));
        TextView content = row(list, LeftTextChatItemView.class, text).findViewById(R.id.chat_left_text_content);
        Spanned shown = (Spanned) content.getText();
        // getSpans over the first character of each part: one span covers the number, one covers
        // the address and none covers the word.
        assertEquals(1, shown.getSpans(text.indexOf("138"), text.indexOf("138") + 1, ClickableSpan.class).length);
        ClickableSpan[] web = shown.getSpans(text.indexOf("www"), text.indexOf("www") + 1, ClickableSpan.class);
        assertEquals(1, web.length);
        assertEquals(0, shown.getSpans(text.indexOf("call"), text.indexOf("call") + 1, ClickableSpan.class).length);
        // Calling onClick as a tap would starts WebViewActivity from the chat.
        web[0].onClick(content);
        Intent page = shadowOf(chat).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        // The expected URL ends with the space that follows the address in the text.
        assertEquals("www.example.com ", ((WebViewControlAction) page.getSerializableExtra(WebViewActivity.DATA_WEBVIEW_CONTROL_ACTION)).mUrl);
    }

    /** The "who read it" entry of the own message's menu, and what it answers. */
    private static String readStatus(ListView list, String text) {
        // Long-clicks the own bubble and picks the last menu entry, the read-status one.
        row(list, RightTextChatItemView.class, text).findViewById(R.id.ll_chat_right_content).performLongClick();
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(menu.getListView()).performItemClick(menu.getListView().getAdapter().getCount() - 1);
        // The answer is a new dialog, so the wait ends once the latest dialog is no longer the
        // menu.
        await("read status", () -> menu != ShadowDialog.getLatestDialog());
        AlertDialog answer = (AlertDialog) ShadowDialog.getLatestDialog();
        // Closed before its message is read; the dismissed dialog's view still holds its text.
        answer.dismiss();
        return ((TextView) answer.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void confirm_button_of_an_emergency_message() {
        String urgent = "server room on fire " + UUID.randomUUID();
        JsonObject message = ChatTestSupport.text("u-alice", urgent);
        JsonObject emergency = new JsonObject();
        emergency.addProperty("plan_id", "plan-7");
        // emergency_info in the body makes this an emergency message, which the session shows with
        // the Emergency show type.
        message.getAsJsonObject("body").add("emergency_info", emergency);
        String id = message.get("id").getAsString();
        ChatDetailActivity chat = openChat("frank", message);
        assertEquals(Session.ShowType.Emergency, SessionManager.getInstance().findSession("u-frank", null).lastMessageShowType);
        ListView list = chat.findViewById(R.id.chat_detail_list);
        // A left bubble showing the confirm label is the emergency message's own bubble.
        await("confirm button", () -> null != row(list, LeftTextChatItemView.class, chat.getString(R.string.confirm_emergency)));
        row(list, LeftTextChatItemView.class, urgent).findViewById(R.id.tv_confirm_emergency).performClick();

        // Confirming stores the confirmation on the message and turns the session's show type back
        // to Text.
        await("confirmed", () -> null != BaseMessageDao.getInstance().queryMessage(id)
                && BaseMessageDao.getInstance().queryMessage(id).isEmergencyConfirmed()
                && Session.ShowType.Text == SessionManager.getInstance().findSession("u-frank", null).lastMessageShowType);
    }

    @Test
    public void template_card_fills_its_slots_and_opens_its_action() {
        JsonObject card = JsonParser.parseString("{\"top_title\": \"Expenses\", \"title\": \"Claim approved\","
                + " \"contents\": [[{\"content\": \"Amount: {{amount.DATA}}\"}], [{\"content\": \"Status\"}, {\"content\": \"{{status.DATA}}\", \"align\": \"right\"}]],"
                + " \"data\": [{\"key\": \"amount\", \"value\": \"120.00\"}, {\"key\": \"status\", \"value\": \"approved\", \"color\": \"#00AA00\"}],"
                + " \"actions\": [{\"name\": \"Details\", \"type\": \"url\", \"value\": \"https://example.com/claims/{{amount.DATA}}\"}]}").getAsJsonObject();
        // A text message is reshaped into a TEMPLATE message by replacing its type and body.
        JsonObject message = ChatTestSupport.text("u-alice", "");
        message.addProperty("type", "TEMPLATE");
        message.add("body", card);
        ChatDetailActivity chat = openChat("bob", message);
        ListView list = chat.findViewById(R.id.chat_detail_list);
        // The row is looked up by the filled text, so it only matches once the slot has been
        // filled.
        await("card row", () -> null != row(list, TemplateMessageView.class, "Amount: 120.00"));
        TemplateMessageView row = row(list, TemplateMessageView.class, "Amount: 120.00");
        assertTrue(MainScreen.text(row).contains("approved"));
        assertTrue(MainScreen.text(row).contains("Details"));
        // Clicking the card runs its url action with the filled address.
        row.performClick();
        Intent next = shadowOf(chat).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("https://example.com/claims/120.00", ((WebViewControlAction)
                next.getSerializableExtra(WebViewActivity.DATA_WEBVIEW_CONTROL_ACTION)).mUrl);
    }

    @Test
    public void top_and_mute_set_in_the_chat_info_show_on_the_row() {
        MainActivity main = MainScreen.open("alice", "alice-pass-1").get();
        String text = "pinned " + UUID.randomUUID();
        ChatDetailActivity chat = openChat(main, "carol", ChatTestSupport.text("u-alice", text));
        ListView list = main.findViewById(R.id.chat_list_sessions);
        // Before any change, the session row shows no top mark.
        assertEquals(View.GONE, row(list, SessionItemView.class, text).findViewById(R.id.iv_top_stick).getVisibility());

        chat.findViewById(R.id.chat_detail_info).performClick();
        // Robolectric only records the info button's start, so the intent is built into a
        // ChatInfoActivity here.
        ChatInfoActivity info = Robolectric.buildActivity(ChatInfoActivity.class, shadowOf(chat).getNextStartedActivity()).setup().get();
        // Two members, alice and carol, show once the info screen has loaded the chat.
        await("peer", () -> 2 == ((GridView) info.findViewById(R.id.chat_info_user_list)).getAdapter().getCount());
        WorkplusSwitchCompat top = info.findViewById(R.id.chat_info_detail_set_top_switcher);
        WorkplusSwitchCompat mute = info.findViewById(R.id.message_notice_switcher);
        top.performClick();
        await("on top", top::isChecked);
        mute.performClick();
        await("muted", mute::isChecked);

        // carol's next message brings the row up to date
        String next = "still pinned " + UUID.randomUUID();
        // The row is matched by this newer text, which only shows once the message arrives and
        // refreshes the row.
        ChatTestSupport.send(ChatTestSupport.tokenOf("carol", "carol-pass-1"), ChatTestSupport.text("u-alice", next));
        await("top and mute marks", () -> null != row(list, SessionItemView.class, next)
                && View.VISIBLE == row(list, SessionItemView.class, next).findViewById(R.id.iv_top_stick).getVisibility()
                && View.VISIBLE == row(list, SessionItemView.class, next).findViewById(R.id.iv_notify_silence).getVisibility());
        // Muting is kept by SessionManager as the session being shielded.
        assertTrue(SessionManager.getInstance().isSessionShielded("u-carol"));
    }

    @Test
    public void red_envelope_notice_shows_as_a_tip_line() {
        String tip = "Bob Li took your red envelope " + UUID.randomUUID();
        JsonObject notice = ChatTestSupport.text("u-alice", "");
        notice.addProperty("type", "RED_ENVELOPE_GRAB_NOTICE");
        // session_show_title carries the text that the notice row shows as its tip line.
        notice.getAsJsonObject("body").addProperty("session_show_title", tip);
        ListView list = openChat("bob", notice).findViewById(R.id.chat_detail_list);
        await("tip line", () -> null != row(list, RedEnvelopeNoticeChatItemView.class, tip));
    }

    @Test
    public void burn_after_reading_both_ways() throws InterruptedException {
        MainActivity main = MainScreen.open("alice", "alice-pass-1").get();
        String secret = "read once " + UUID.randomUUID();
        JsonObject message = ChatTestSupport.text("u-alice", secret);
        JsonObject burn = new JsonObject();
        // A burn_info with duration 500 marks the message burn after reading; the 700 ms sleep
        // below waits past that duration.
        burn.addProperty("duration", 500);
        message.getAsJsonObject("body").add("burn_info", burn);
        String id = message.get("id").getAsString();
        ChatDetailActivity chat = openChat(main, "dave", message);
        ListView list = chat.findViewById(R.id.chat_detail_list);
        await("shown", () -> null != row(list, LeftTextChatItemView.class, secret));
        // A real sleep rather than idling the looper, so that the wall-clock time passes.
        Thread.sleep(700);
        // dave's next message refreshes the open chat
        String dave = ChatTestSupport.tokenOf("dave", "dave-pass-1");
        ChatTestSupport.send(dave, ChatTestSupport.text("u-alice", "gone? " + UUID.randomUUID()));
        // The burned message leaves the database and a system tip takes its place.
        await("burned", () -> null != row(list, SystemChatItemView.class, "burned after reading")
                && null == BaseMessageDao.getInstance().queryMessage(id));
        // the tip is kept as the chat's system tip: the session shows it, the chat opened again too
        ListView again = MainScreen.openSession(main, "u-dave").findViewById(R.id.chat_detail_list);
        await("tip kept", () -> null != row(again, SystemChatItemView.class, "burned after reading"));

        ((CheckBox) chat.findViewById(R.id.chat_detail_burn)).setChecked(true);
        String mine = "burn this too " + UUID.randomUUID();
        ((TextView) chat.findViewById(R.id.chat_input_text)).setText(mine);
        chat.findViewById(R.id.chat_input_send).performClick();
        ((CheckBox) chat.findViewById(R.id.chat_detail_burn)).setChecked(false);
        // Returns whether dave's copy of the text carries burn_info, or false while it hasn't
        // arrived, so await keeps polling.
        await("sent with burn info", () -> {
            for (JsonElement item : polled(dave)) {
                JsonObject body = item.getAsJsonObject().getAsJsonObject("body");
                if (body.has("content") && mine.equals(body.get("content").getAsString())) {
                    return body.has("burn_info");
                }
            }
            return false;
        });
    }
}
