package com.selnotro.atwork.modules.chat;

import android.app.Application;

import com.selnotro.atwork.AppTestHelper;
import com.selnotro.atwork.infrastructure.model.Session;
import com.selnotro.atwork.infrastructure.model.chat.SystemChatMessage;
import com.selnotro.atwork.infrastructure.newmessage.messageEnum.ParticipantType;
import com.selnotro.atwork.infrastructure.newmessage.post.ChatPostMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.TextChatMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.event.UndoEventMessage;
import com.selnotro.atwork.modules.chat.article.BurnMessageHelper;
import com.selnotro.atwork.modules.chat.article.ChatBubbleUtil;
import com.selnotro.atwork.modules.chat.article.ChatInteractionManager;
import com.selnotro.atwork.modules.chat.article.UndoMessageHelper;
import com.selnotro.atwork.modules.chat.service.ChatMessageService;
import com.selnotro.atwork.modules.chat.session.SessionManager;
import com.selnotro.atwork.services.receivers.ServerTimeReceiver;
import com.selnotro.atwork.utils.SystemChatMessageSaver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static com.selnotro.atwork.modules.chat.ChatTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Message-kind rules (undo tip and time limit, burn expiry and clock skew) and C20, the message
 * store behind ChatMessageService.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageRulesTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AppTestHelper.loginAs(app, "alice", "alice-pass-1");
    }

    private static TextChatMessage text(String id, String from, String to, long time) {
        TextChatMessage message = new TextChatMessage();
        message.deliveryId = id;
        message.from = from;
        message.to = to;
        message.deliveryTime = time;
        message.text = "text " + id;
        message.mFromName = "Bob Li";
        return message;
    }

    @Test
    public void undo_tip_names_the_sender_you_or_the_service_app() {
        UndoEventMessage undo = new UndoEventMessage();
        undo.from = "u-bob";
        undo.mFromName = "Bob Li";
        assertEquals("Bob Li recalled a message", UndoMessageHelper.getUndoTipText(app, undo));
        undo.from = "u-alice";
        assertEquals("You recalled a message", UndoMessageHelper.getUndoTipText(app, undo));
        undo.mFromType = ParticipantType.App;
        assertEquals("The service app recalled a message", UndoMessageHelper.getUndoTipText(app, undo));
    }

    @Test
    public void undo_is_allowed_within_the_domain_time_limit() {
        long now = System.currentTimeMillis();
        assertTrue(UndoMessageHelper.isUndoAllowed());
        assertTrue(UndoMessageHelper.isWithinUndoTime(text("m1", "u-alice", "u-bob", now - 100000)));
        assertFalse(UndoMessageHelper.isWithinUndoTime(text("m2", "u-alice", "u-bob", now - 130000)));
    }

    @Test
    public void burn_message_expires_after_reading_unless_the_clock_is_skewed() {
        long now = System.currentTimeMillis();
        TextChatMessage read = text("b1", "u-bob", "u-alice", now - 120000);
        read.mBurnInfo = new ChatPostMessage.BurnInfo();
        read.mBurnInfo.mReadTime = now - 60000;
        read.mBurnInfo.mDuration = 30000;
        TextChatMessage unread = text("b2", "u-bob", "u-alice", now - 110000);
        unread.mBurnInfo = new ChatPostMessage.BurnInfo();
        unread.mBurnInfo.mDuration = 30000;

        ServerTimeReceiver.onServerTime(now);
        assertTrue(BurnMessageHelper.isExpiredBurnMessage(read));
        assertFalse(BurnMessageHelper.isExpiredBurnMessage(unread));
        List<ChatPostMessage> list = new ArrayList<>();
        list.add(read);
        list.add(unread);
        List<ChatPostMessage> burned = BurnMessageHelper.extractExpiredBurnMessages(list, false);
        assertEquals(1, list.size());
        // its tip line stands in its place
        assertEquals(read.deliveryTime, burned.get(0).deliveryTime);
        assertTrue(burned.get(0) instanceof SystemChatMessage);

        // the device clock runs eleven minutes ahead of the server: nothing counts as expired
        ServerTimeReceiver.onServerTime(now - 11 * 60 * 1000);
        assertFalse(BurnMessageHelper.isExpiredBurnMessage(read));
        ServerTimeReceiver.onServerTime(System.currentTimeMillis());
    }

    @Test
    public void c20_chat_message_service_stores_pages_and_deletes_messages() {
        long now = System.currentTimeMillis();
        List<ChatPostMessage> messages = new ArrayList<>();
        for (int i = 0; i < 25; i++) {
            messages.add(text("p" + i, "u-bob", "u-alice", now - 100000 + i));
        }
        boolean[] saved = {false};
        ChatMessageService.getInstance().saveMessagesWithCallback(messages, new ChatMessageService.ChatOperationCallback() {
            @Override
            public void onSuccess() {
                saved[0] = true;
            }

            @Override
            public void onFailure() {
            }
        });
        await("save", () -> saved[0]);

        List<List<ChatPostMessage>> pages = new ArrayList<>();
        ChatMessageService.getInstance().loadMessages(app, "u-bob", null, (loaded, burned) -> pages.add(loaded));
        await("newest page", () -> 1 == pages.size());
        assertEquals(20, pages.get(0).size());
        assertEquals("p5", pages.get(0).get(0).deliveryId);
        assertEquals("p24", pages.get(0).get(19).deliveryId);
        ChatMessageService.getInstance().loadMessages(app, "u-bob", "p5", (loaded, burned) -> pages.add(loaded));
        await("older page", () -> 2 == pages.size());
        assertEquals(5, pages.get(1).size());

        boolean[] deleted = {false};
        ChatMessageService.getInstance().deleteMessagesWithCallback(pages.get(1), new ChatMessageService.ChatOperationCallback() {
            @Override
            public void onSuccess() {
                deleted[0] = true;
            }

            @Override
            public void onFailure() {
            }
        });
        await("delete", () -> deleted[0]);
        List<List<ChatPostMessage>> found = new ArrayList<>();
        ChatMessageService.getInstance().searchMessages(app, "r1", "text p", "u-bob", (requestId, result) -> found.add(result));
        await("search", () -> 1 == found.size());
        assertEquals(20, found.get(0).size());

        SystemChatMessageSaver.saveSystemMessage(app, new SystemChatMessage("u-bob", "Carol Wu joined", now));
        Session session = SessionManager.getInstance().findSession("u-bob", null);
        assertEquals("Carol Wu joined", session.lastMessageText);
    }

    @Test
    public void c10_links_phone_numbers_and_emails_in_text() {
        ChatInteractionManager manager = ChatInteractionManager.getDefaultInstance();
        assertTrue(manager.isUrl("https://www.example.com/a?b=1"));
        assertFalse(manager.isUrl("not a link"));
        assertTrue(manager.isPhoneNumber("138-0013-8000"));
        assertFalse(manager.isPhoneNumber("1--23"));
        assertTrue(manager.isEmail("bob@example.com"));
        assertTrue(ChatInteractionManager.containsEmoji("ok \uD83D\uDE00"));

        android.widget.TextView view = new android.widget.TextView(app);
        android.text.SpannableString text = manager.linkifyText(app, view, "see www.example.com today");
        assertEquals(1, text.getSpans(0, text.length(), android.text.style.ClickableSpan.class).length);
        assertEquals(0, manager.linkifyText(app, view, "nothing to open here").getSpans(0, 5, android.text.style.ClickableSpan.class).length);

        int minWidth = com.selnotro.atwork.infrastructure.utils.DensityUtil.dip2px(app, 230f);
        assertEquals(minWidth, ChatBubbleUtil.getMinBubbleWidth(0));
        assertEquals(minWidth + 1, ChatBubbleUtil.getMinBubbleWidth(minWidth + 1));
    }
}
