/*
 * Checks what the app does when messages arrive over the connection opened by alice's main screen.
 * bob's token lets the test send through ChatTestSupport as another user. receive sends a message
 * and waits until it is stored locally and is the last message of bob's session. Each test then
 * triggers a follow-up event (bob's recall, or a hide or emergency confirm posted with alice's own
 * token as if from another device) and waits on the stored message and the session.
 * ChatTestSupport.tearDown runs after each test.
 */
package com.selnotro.atwork.modules.chat;

import android.app.Application;

import com.google.gson.JsonObject;
import com.selnotro.atwork.MainScreen;
import com.selnotro.atwork.infrastructure.model.Session;
import com.selnotro.atwork.infrastructure.newmessage.post.ChatPostMessage;
import com.selnotro.atwork.infrastructure.shared.LoginUserInfo;
import com.selnotro.atwork.modules.chat.session.SessionManager;
import com.velbevan.db.service.dao.BaseMessageDao;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.UUID;

import static com.selnotro.atwork.modules.chat.ChatTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * What arrives over the message connection opened by the main screen a login leads
 * to goes to the first commit's handlers (recall, hide and emergency confirmed on another device).
 */
@RunWith(RobolectricTestRunner.class)
public class MessageReceiveTest {

    private Application app;
    private String bob;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        MainScreen.open("alice", "alice-pass-1");
        // The token is kept so messages can be sent as bob.
        bob = ChatTestSupport.tokenOf("bob", "bob-pass-1");
    }

    @After
    public void tearDown() {
        ChatTestSupport.tearDown();
    }

    private ChatPostMessage stored(String id) {
        return BaseMessageDao.getInstance().queryMessage(id);
    }

    private String receive(JsonObject message) {
        String id = ChatTestSupport.send(bob, message);
        // The test waits for both the stored row and the session's last message id, so later waits
        // on the session start from this message and do not race its arrival.
        await("message " + id, () -> null != stored(id) && null != SessionManager.getInstance().findSession("u-bob", null)
                && id.equals(SessionManager.getInstance().findSession("u-bob", null).lastMessageId));
        return id;
    }

    @Test
    public void recall_turns_the_message_into_an_undo_tip() {
        String id = receive(ChatTestSupport.text("u-alice", "recall me " + UUID.randomUUID()));
        // bob recalls the message he just sent.
        ChatTestSupport.undo(bob, id);
        // The recall replaces the session's last text with the undo tip.
        await("undo tip", () -> "Bob Li recalled a message".equals(SessionManager.getInstance().findSession("u-bob", null).lastMessageText));
        assertTrue(stored(id).isUndo());
    }

    @Test
    public void hide_on_another_device_hides_the_message_here() {
        String id = receive(ChatTestSupport.text("u-alice", "hide me " + UUID.randomUUID()));
        // Posting with alice's own token stands for her acting on another device, and the hide
        // reaches this app over the connection.
        ChatTestSupport.post(LoginToken.of(app), "messages/" + id + "/hide", new JsonObject());
        // Once hidden, the message is flagged and is no longer the session's last message.
        await("hide", () -> stored(id).isHide() && !id.equals(SessionManager.getInstance().findSession("u-bob", null).lastMessageId));
    }

    @Test
    public void confirming_an_emergency_message_on_another_device_clears_the_session_mark() {
        JsonObject message = ChatTestSupport.text("u-alice", "urgent " + UUID.randomUUID());
        JsonObject emergency = new JsonObject();
        emergency.addProperty("plan_id", "plan-1");
        // The emergency_info object is nested into the body before sending, so the message arrives
        // marked as an emergency.
        message.getAsJsonObject("body").add("emergency_info", emergency);
        String id = receive(message);
        // The mark is awaited first so that its clearing can be observed.
        await("emergency mark", () -> Session.ShowType.Emergency == SessionManager.getInstance().findSession("u-bob", null).lastMessageShowType);

        JsonObject confirm = new JsonObject();
        confirm.addProperty("delivery_id", id);
        ChatTestSupport.post(LoginToken.of(app), "messages/emergency/confirm", confirm);
        // The confirm flags the stored message and returns the session's show type to Text.
        await("confirmed", () -> stored(id).isEmergencyConfirmed()
                && Session.ShowType.Text == SessionManager.getInstance().findSession("u-bob", null).lastMessageShowType);
    }

    /** The login user's token, as the app keeps it. */
    static class LoginToken {
        /**
         * Reads the access token LoginUserInfo holds for the user logged in during setUp.
         */
        static String of(Application app) {
            return LoginUserInfo.getInstance().getLoginUserAccessToken(app);
        }
    }
}
