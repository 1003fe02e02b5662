package com.selnotro.atwork.modules.chat;

import android.app.Application;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.selnotro.atwork.AppTestHelper;
import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.UrlConstantManager;
import com.selnotro.atwork.api.sdk.net.HttpRequester;
import com.selnotro.atwork.infrastructure.model.Session;
import com.selnotro.atwork.infrastructure.newmessage.ChatStatus;
import com.selnotro.atwork.modules.chat.activity.ChatDetailActivity;
import com.selnotro.atwork.modules.chat.component.SessionItemView;
import com.selnotro.atwork.api.sdk.ApiCallback;
import com.selnotro.atwork.api.sdk.configSetting.conversationSetting.model.ConversionConfigSetting;
import com.selnotro.atwork.api.sdk.configSetting.conversationSetting.model.ConversionConfigSettingParticipant;
import com.selnotro.atwork.modules.configsetting.manager.ConfigSettingManager;
import com.selnotro.atwork.modules.chat.component.chat.LeftTextChatItemView;
import com.selnotro.atwork.modules.chat.component.chat.RightTextChatItemView;
import com.selnotro.atwork.modules.chat.component.chat.SystemChatItemView;
import com.selnotro.atwork.modules.chat.component.chat.TemplateMessageView;
import com.selnotro.atwork.modules.chat.component.chat.RedEnvelopeNoticeChatItemView;
import com.selnotro.atwork.modules.app.activity.WebViewActivity;
import com.selnotro.atwork.modules.chat.fragment.ChatDetailFragment;
import com.selnotro.atwork.modules.chat.session.SessionManager;
import com.selnotro.atwork.modules.main.activity.MainActivity;
import com.velbevan.db.service.dao.BaseMessageDao;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.UUID;

import static com.selnotro.atwork.modules.chat.ChatTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * C1 sessions tab, C2 chat screen (receive, send, recall), C3 confirm button of an emergency
 * message: from the main screen against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatScreenTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AppTestHelper.loginAs(app, "alice", "alice-pass-1");
    }

    @After
    public void tearDown() {
        ChatTestSupport.tearDown();
    }

    /** The row views of a list, laid out. */
    private static <T extends View> T findRow(ListView list, Class<T> kind, String text) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (kind.isInstance(row) && contains(row, text)) {
                return kind.cast(row);
            }
        }
        return null;
    }

    private static boolean contains(View view, String text) {
        if (view instanceof TextView) {
            return view.getVisibility() == View.VISIBLE && ((TextView) view).getText().toString().contains(text);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (contains(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    private ChatDetailActivity openChat(String identifier) {
        return Robolectric.buildActivity(ChatDetailActivity.class, ChatDetailActivity.getIntent(app, identifier)).setup().get();
    }

    @Test
    public void c1_received_messages_show_in_the_sessions_list_with_their_unread_count() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        String dave = ChatTestSupport.tokenOf("dave", "dave-pass-1");
        String text = "lunch at noon? " + UUID.randomUUID();
        ChatTestSupport.send(dave, ChatTestSupport.text("u-alice", "first " + text));
        ChatTestSupport.send(dave, ChatTestSupport.text("u-alice", text));
        ListView list = main.findViewById(R.id.chat_list_sessions);
        // the row shows the text first, the name once Dave's profile is fetched
        await("Dave's session", () -> null != findRow(list, SessionItemView.class, text) && contains(findRow(list, SessionItemView.class, text), "Dave Zhang"));

        SessionItemView row = findRow(list, SessionItemView.class, text);
        Session session = row.getSession();
        assertEquals(session.getUnreadNum(), Integer.parseInt(((TextView) row.findViewById(R.id.chat_item_new_messages_count)).getText().toString()));
        assertTrue(session.getUnreadNum() >= 2);

        list.performItemClick(row, list.getPositionForView(row), 0);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(ChatDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("u-dave", next.getStringExtra(ChatDetailFragment.KEY_IDENTIFIER));
    }

    @Test
    public void c2_chat_screen_shows_the_bubble_sends_a_reply_and_recalls_it() {
        Robolectric.buildActivity(MainActivity.class).setup();
        String erin = ChatTestSupport.tokenOf("erin", "erin-pass-1");
        String hello = "hello from erin " + UUID.randomUUID();
        String id = ChatTestSupport.send(erin, ChatTestSupport.text("u-alice", hello));
        await("session", () -> null != SessionManager.getInstance().findSession("u-erin", null)
                && id.equals(SessionManager.getInstance().findSession("u-erin", null).lastMessageId));

        ChatDetailActivity chat = openChat("u-erin");
        ListView list = chat.findViewById(R.id.chat_detail_list);
        await("left bubble", () -> null != findRow(list, LeftTextChatItemView.class, hello));
        assertEquals(0, SessionManager.getInstance().findSession("u-erin", null).getUnreadNum());

        String reply = "hi Erin " + UUID.randomUUID();
        ((TextView) chat.findViewById(R.id.chat_input_text)).setText(reply);
        chat.findViewById(R.id.chat_input_send).performClick();
        await("right bubble", () -> null != findRow(list, RightTextChatItemView.class, reply));
        await("sent", () -> ChatStatus.Sended == SessionManager.getInstance().findSession("u-erin", null).lastMessageStatus);
        assertTrue(erinReceived(erin, reply));

        RightTextChatItemView mine = findRow(list, RightTextChatItemView.class, reply);
        mine.findViewById(R.id.ll_chat_right_content).performLongClick();
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(chat.getString(R.string.undo_message), menu.getListView().getAdapter().getItem(0));
        shadowOf(menu.getListView()).performItemClick(0);
        await("undo tip", () -> null != findRow(list, SystemChatItemView.class, "You recalled a message"));
    }

    /** What erin's own poll of the server returns holds the reply. */
    private boolean erinReceived(String erin, String reply) {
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
        String result = HttpRequester.getInstance().get(String.format(UrlConstantManager.getInstance().getPollMessagesUrl(), token, 0)).result;
        return com.google.gson.JsonParser.parseString(result).getAsJsonObject().getAsJsonObject("result").getAsJsonArray("messages");
    }

    private static boolean hasReceipt(String token, String deliveryId) {
        for (JsonElement item : polled(token)) {
            JsonObject event = item.getAsJsonObject();
            if ("RECEIPT".equals(event.get("type").getAsString()) && event.getAsJsonObject("body").getAsJsonArray("msg_ids").toString().contains(deliveryId)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void c20_read_receipts_go_both_ways() {
        Robolectric.buildActivity(MainActivity.class).setup();
        String carol = ChatTestSupport.tokenOf("carol", "carol-pass-1");
        String id = ChatTestSupport.send(carol, ChatTestSupport.text("u-alice", "did you read this? " + UUID.randomUUID()));
        await("session", () -> null != SessionManager.getInstance().findSession("u-carol", null)
                && id.equals(SessionManager.getInstance().findSession("u-carol", null).lastMessageId));
        ChatDetailActivity chat = openChat("u-carol");
        await("receipt to carol", () -> hasReceipt(carol, id));

        String yes = "yes " + UUID.randomUUID();
        ((TextView) chat.findViewById(R.id.chat_input_text)).setText(yes);
        chat.findViewById(R.id.chat_input_send).performClick();
        await("sent", () -> ChatStatus.Sended == SessionManager.getInstance().findSession("u-carol", null).lastMessageStatus);
        String reply = SessionManager.getInstance().findSession("u-carol", null).lastMessageId;
        // the own message's menu tells whether carol read it, from the stored receipt
        ListView list = chat.findViewById(R.id.chat_detail_list);
        assertEquals(chat.getString(R.string.unread), readStatus(list, yes));
        JsonObject receipt = new JsonObject();
        receipt.addProperty("to", "u-alice");
        receipt.add("msg_ids", ChatTestSupport.ids(reply));
        ChatTestSupport.post(carol, "messages/receipts", receipt);
        await("receipt from carol", () -> readStatus(list, yes).startsWith("Read "));
    }

    /** The "who read it" entry of the own message's menu, and what it answers. */
    private static String readStatus(ListView list, String text) {
        findRow(list, RightTextChatItemView.class, text).findViewById(R.id.ll_chat_right_content).performLongClick();
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(menu.getListView()).performItemClick(menu.getListView().getAdapter().getCount() - 1);
        await("read status", () -> menu != ShadowDialog.getLatestDialog());
        AlertDialog answer = (AlertDialog) ShadowDialog.getLatestDialog();
        answer.dismiss();
        return ((TextView) answer.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void c3_confirm_button_of_an_emergency_message() {
        Robolectric.buildActivity(MainActivity.class).setup();
        String frank = ChatTestSupport.tokenOf("frank", "frank-pass-1");
        String urgent = "server room on fire " + UUID.randomUUID();
        JsonObject message = ChatTestSupport.text("u-alice", urgent);
        JsonObject emergency = new JsonObject();
        emergency.addProperty("plan_id", "plan-7");
        message.getAsJsonObject("body").add("emergency_info", emergency);
        String id = ChatTestSupport.send(frank, message);
        await("emergency session", () -> null != SessionManager.getInstance().findSession("u-frank", null)
                && Session.ShowType.Emergency == SessionManager.getInstance().findSession("u-frank", null).lastMessageShowType);

        ChatDetailActivity chat = openChat("u-frank");
        ListView list = chat.findViewById(R.id.chat_detail_list);
        await("confirm button", () -> null != findRow(list, LeftTextChatItemView.class, chat.getString(R.string.confirm_emergency)));
        findRow(list, LeftTextChatItemView.class, urgent).findViewById(R.id.tv_confirm_emergency).performClick();

        await("confirmed", () -> null == BaseMessageDao.getInstance().queryMessage(id)
                && Session.ShowType.Text == SessionManager.getInstance().findSession("u-frank", null).lastMessageShowType);
    }

    @Test
    public void c2_template_card_fills_its_slots_and_opens_its_action() {
        Robolectric.buildActivity(MainActivity.class).setup();
        String bob = ChatTestSupport.tokenOf("bob", "bob-pass-1");
        JsonObject card = com.google.gson.JsonParser.parseString("{\"top_title\": \"Expenses\", \"title\": \"Claim approved\","
                + " \"contents\": [[{\"content\": \"Amount: {{amount.DATA}}\"}], [{\"content\": \"Status\"}, {\"content\": \"{{status.DATA}}\", \"align\": \"right\"}]],"
                + " \"data\": [{\"key\": \"amount\", \"value\": \"120.00\"}, {\"key\": \"status\", \"value\": \"approved\", \"color\": \"#00AA00\"}],"
                + " \"actions\": [{\"name\": \"Details\", \"type\": \"url\", \"value\": \"https://example.com/claims/{{amount.DATA}}\"}]}").getAsJsonObject();
        JsonObject message = ChatTestSupport.text("u-alice", "");
        message.addProperty("type", "TEMPLATE");
        message.add("body", card);
        String id = ChatTestSupport.send(bob, message);
        await("card", () -> null != BaseMessageDao.getInstance().queryMessage(id));

        ChatDetailActivity chat = openChat("u-bob");
        ListView list = chat.findViewById(R.id.chat_detail_list);
        await("card row", () -> null != findRow(list, TemplateMessageView.class, "Amount: 120.00"));
        TemplateMessageView row = findRow(list, TemplateMessageView.class, "Amount: 120.00");
        assertTrue(contains(row, "approved"));
        assertTrue(contains(row, "Details"));
        row.performClick();
        Intent next = shadowOf(chat).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("https://example.com/claims/120.00", ((com.selnotro.atwork.modules.app.model.WebViewControlAction)
                next.getSerializableExtra(WebViewActivity.DATA_WEBVIEW_CONTROL_ACTION)).mUrl);
    }

    @Test
    public void c1_top_and_mute_settings_are_saved_on_the_server_and_shown_on_the_row() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        String carol = ChatTestSupport.tokenOf("carol", "carol-pass-1");
        String text = "pinned " + UUID.randomUUID();
        ChatTestSupport.send(carol, ChatTestSupport.text("u-alice", text));
        ListView list = main.findViewById(R.id.chat_list_sessions);
        await("Carol's session", () -> null != findRow(list, SessionItemView.class, text));
        SessionItemView row = findRow(list, SessionItemView.class, text);
        assertEquals(View.GONE, row.findViewById(R.id.iv_top_stick).getVisibility());

        boolean[] saved = {false};
        ConfigSettingManager.INSTANCE.updateConversationSetting(new ConversionConfigSetting(
                new ConversionConfigSettingParticipant("u-carol", null, "USER"), true, false, null), new ApiCallback() {
            @Override
            public void onSuccess() {
                saved[0] = true;
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
            }
        });
        await("saved", () -> saved[0]);

        // a fresh start fetches the settings from the server again
        ConfigSettingManager.INSTANCE.clear();
        row.bindSession(row.getSession());
        await("top and mute marks", () -> View.VISIBLE == row.findViewById(R.id.iv_top_stick).getVisibility()
                && View.VISIBLE == row.findViewById(R.id.iv_notify_silence).getVisibility());
        assertTrue(SessionManager.getInstance().isSessionShielded("u-carol"));
    }

    @Test
    public void c2_red_envelope_notice_shows_as_a_tip_line() {
        Robolectric.buildActivity(MainActivity.class).setup();
        String bob = ChatTestSupport.tokenOf("bob", "bob-pass-1");
        String tip = "Bob Li took your red envelope " + UUID.randomUUID();
        JsonObject notice = ChatTestSupport.text("u-alice", "");
        notice.addProperty("type", "RED_ENVELOPE_GRAB_NOTICE");
        notice.getAsJsonObject("body").addProperty("session_show_title", tip);
        String id = ChatTestSupport.send(bob, notice);
        await("notice", () -> null != BaseMessageDao.getInstance().queryMessage(id));

        ListView list = openChat("u-bob").findViewById(R.id.chat_detail_list);
        await("tip line", () -> null != findRow(list, RedEnvelopeNoticeChatItemView.class, tip));
    }

    @Test
    public void c9_burn_after_reading_both_ways() throws InterruptedException {
        Robolectric.buildActivity(MainActivity.class).setup();
        String dave = ChatTestSupport.tokenOf("dave", "dave-pass-1");
        String secret = "read once " + UUID.randomUUID();
        JsonObject message = ChatTestSupport.text("u-alice", secret);
        JsonObject burn = new JsonObject();
        burn.addProperty("duration", 500);
        message.getAsJsonObject("body").add("burn_info", burn);
        String id = ChatTestSupport.send(dave, message);
        await("message", () -> null != BaseMessageDao.getInstance().queryMessage(id));

        ChatDetailActivity chat = openChat("u-dave");
        ListView list = chat.findViewById(R.id.chat_detail_list);
        await("shown", () -> null != findRow(list, LeftTextChatItemView.class, secret));
        Thread.sleep(700);
        com.selnotro.atwork.modules.chat.article.ChatRefresher.refreshChat();
        await("burned", () -> null != findRow(list, SystemChatItemView.class, "burned after reading")
                && null == BaseMessageDao.getInstance().queryMessage(id));
        // the tip is kept as the chat's system tip: the session shows it, the chat opened again too
        await("session tip", () -> SessionManager.getInstance().findSession("u-dave", null).lastMessageText.contains("burned after reading"));
        ListView again = openChat("u-dave").findViewById(R.id.chat_detail_list);
        await("tip kept", () -> null != findRow(again, SystemChatItemView.class, "burned after reading"));

        ((android.widget.CheckBox) chat.findViewById(R.id.chat_detail_burn)).setChecked(true);
        String mine = "burn this too " + UUID.randomUUID();
        ((TextView) chat.findViewById(R.id.chat_input_text)).setText(mine);
        chat.findViewById(R.id.chat_input_send).performClick();
        ChatDetailActivity.sIsBurnMode = false;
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
