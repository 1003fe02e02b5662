/*
 * Checks message rules and text validators directly on helper classes, without screens. setUp logs
 * alice in, so helpers that compare a sender with the login user have someone to compare with.
 * text builds a TextChatMessage with the given ids and time and a fixed sender name. The burn test
 * sets the server time through ServerTimeReceiver and sets it back to the device clock at its end.
 */
package com.selnotro.atwork.modules.chat;

import android.app.Application;

import com.selnotro.atwork.AppTestHelper;
import com.selnotro.atwork.infrastructure.model.chat.SystemChatMessage;
import com.selnotro.atwork.infrastructure.newmessage.messageEnum.ParticipantType;
import com.selnotro.atwork.infrastructure.newmessage.post.ChatPostMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.TextChatMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.event.UndoEventMessage;
import com.selnotro.atwork.modules.chat.article.BurnMessageHelper;
import com.selnotro.atwork.modules.chat.article.ChatInteractionManager;
import com.selnotro.atwork.modules.chat.article.UndoMessageHelper;
import com.selnotro.atwork.services.receivers.ServerTimeReceiver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Message-kind rules (undo tip and time limit, burn expiry and clock skew) and the text
 * validators (used by the profile editor and the bing link dialog).
 */
@RunWith(RobolectricTestRunner.class)
public class MessageRulesTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // "u-alice" below is expected to be the login user, so a message from her counts as her
        // own.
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
    public void rule_undo_tip_names_the_sender_you_or_the_service_app() {
        UndoEventMessage undo = new UndoEventMessage();
        undo.from = "u-bob";
        undo.mFromName = "Bob Li";
        // A sender other than the login user is named by mFromName.
        assertEquals("Bob Li recalled a message", UndoMessageHelper.getUndoTipText(app, undo));
        undo.from = "u-alice";
        // A sender equal to the login user gives "You".
        assertEquals("You recalled a message", UndoMessageHelper.getUndoTipText(app, undo));
        undo.mFromType = ParticipantType.App;
        // An App sender type wins even though from is still "u-alice".
        assertEquals("The service app recalled a message", UndoMessageHelper.getUndoTipText(app, undo));
    }

    @Test
    public void rule_undo_is_allowed_within_the_domain_time_limit() {
        long now = System.currentTimeMillis();
        assertTrue(UndoMessageHelper.isUndoAllowed());
        // 100 s after delivery an undo is allowed, but 130 s after it is not, so the limit lies
        // between the two.
        assertTrue(UndoMessageHelper.isWithinUndoTime(text("m1", "u-alice", "u-bob", now - 100000)));
        assertFalse(UndoMessageHelper.isWithinUndoTime(text("m2", "u-alice", "u-bob", now - 130000)));
    }

    @Test
    public void rule_burn_message_expires_after_reading_unless_the_clock_is_skewed() {
        long now = System.currentTimeMillis();
        // Read 60 s ago with a 30 s duration, this message expired 30 s ago.
        TextChatMessage read = text("b1", "u-bob", "u-alice", now - 120000);
        read.mBurnInfo = new ChatPostMessage.BurnInfo();
        read.mBurnInfo.mReadTime = now - 60000;
        read.mBurnInfo.mDuration = 30000;
        // With no read time set, the 30 s countdown of this message has not started.
        TextChatMessage unread = text("b2", "u-bob", "u-alice", now - 110000);
        unread.mBurnInfo = new ChatPostMessage.BurnInfo();
        unread.mBurnInfo.mDuration = 30000;

        // Server time equal to the device clock means there is no skew.
        ServerTimeReceiver.onServerTime(now);
        assertTrue(BurnMessageHelper.isExpiredBurnMessage(read));
        assertFalse(BurnMessageHelper.isExpiredBurnMessage(unread));
        List<ChatPostMessage> list = new ArrayList<>();
        list.add(read);
        list.add(unread);
        // The expired message is removed from list in place, leaving one, and the returned list
        // holds the tip that replaces it.
        List<ChatPostMessage> burned = BurnMessageHelper.extractExpiredBurnMessages(list, false);
        assertEquals(1, list.size());
        // its tip line stands in its place
        assertEquals(read.deliveryTime, burned.get(0).deliveryTime);
        // The tip is a system line, not a text message.
        assertTrue(burned.get(0) instanceof SystemChatMessage);

        // the device clock runs eleven minutes ahead of the server: nothing counts as expired
        ServerTimeReceiver.onServerTime(now - 11 * 60 * 1000);
        assertFalse(BurnMessageHelper.isExpiredBurnMessage(read));
        // Resets the server time so later code sees no skew.
        ServerTimeReceiver.onServerTime(System.currentTimeMillis());
    }

    @Test
    public void rule_validators() {
        ChatInteractionManager manager = ChatInteractionManager.getDefaultInstance();
        assertTrue(manager.isUrl("https://www.example.com/a?b=1"));
        assertFalse(manager.isUrl("not a link"));
        assertTrue(manager.isPhoneNumber("138-0013-8000"));
        // Repeated separators make this string fail as a phone number.
        assertFalse(manager.isPhoneNumber("1--23"));
        assertTrue(manager.isEmail("bob@example.com"));
        // The escape is a surrogate pair forming one emoji code point inside otherwise plain text.
        assertTrue(ChatInteractionManager.containsEmoji("ok \uD83D\uDE00"));
    }
}
