package com.selnotro.atwork.modules.group;

import android.app.Application;
import android.widget.ListView;

import com.selnotro.atwork.AppTestHelper;
import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.UrlConstantManager;
import com.selnotro.atwork.api.sdk.net.HttpRequester;
import com.selnotro.atwork.infrastructure.model.Session;
import com.selnotro.atwork.infrastructure.model.SessionType;
import com.selnotro.atwork.infrastructure.newmessage.ChatStatus;
import com.selnotro.atwork.infrastructure.newmessage.post.ChatPostMessage;
import com.selnotro.atwork.modules.chat.ChatTestSupport;
import com.selnotro.atwork.modules.chat.model.SessionBuilder;
import com.selnotro.atwork.modules.chat.session.SessionManager;
import com.selnotro.atwork.modules.group.activity.TransferMessageActivity;
import com.selnotro.atwork.modules.group.module.TransferMessageControlAction;
import com.selnotro.atwork.modules.group.module.TransferMessageMode;
import com.selnotro.atwork.modules.main.activity.MainActivity;
import com.velbevan.db.service.dao.BaseMessageDao;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.List;
import java.util.UUID;

import static com.selnotro.atwork.modules.chat.ChatTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/**
 * Forwarding a received message to another session (TransferMessageActivity, the host the chat's
 * forward action opens).
 */
@RunWith(RobolectricTestRunner.class)
public class TransferMessageTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        ChatTestSupport.tearDown();
    }

    @Test
    public void forward_a_received_message_to_another_chat() {
        AppTestHelper.loginAs(app, "alice", "alice-pass-1");
        Robolectric.buildActivity(MainActivity.class).setup();
        String text = "forward me " + UUID.randomUUID();
        String id = ChatTestSupport.send(ChatTestSupport.tokenOf("bob", "bob-pass-1"), ChatTestSupport.text("u-alice", text));
        await("received", () -> null != BaseMessageDao.getInstance().queryMessage(id));
        SessionManager.getInstance().enterSession(SessionBuilder.newBuilder().setSessionType(SessionType.User).setIdentifier("u-erin").setName("Erin Wu"));

        TransferMessageControlAction action = new TransferMessageControlAction()
                .setSendMessageList(Collections.singletonList(BaseMessageDao.getInstance().queryMessage(id)))
                .setTransferMessageMode(TransferMessageMode.FORWARD);
        TransferMessageActivity activity = Robolectric.buildActivity(TransferMessageActivity.class, TransferMessageActivity.newIntent(app, action)).setup().get();
        ListView list = activity.findViewById(R.id.lw_transfer_sessions);
        List<Session> sessions = SessionManager.getInstance().getSessions();
        int erin = -1;
        for (int i = 0; i < sessions.size(); i++) {
            if ("u-erin".equals(sessions.get(i).identifier)) {
                erin = i;
            }
        }
        list.performItemClick(null, erin, 0);
        assertEquals("Forwarded", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());

        await("forward sent", () -> {
            Session session = SessionManager.getInstance().findSession("u-erin", null);
            ChatPostMessage sent = null == session.lastMessageId ? null : BaseMessageDao.getInstance().queryMessage(session.lastMessageId);
            return null != sent && ChatStatus.Sended == sent.chatStatus;
        });
        String forwardedId = SessionManager.getInstance().findSession("u-erin", null).lastMessageId;
        assertNotEquals(id, forwardedId);
        String erinToken = ChatTestSupport.tokenOf("erin", "erin-pass-1");
        String inbox = HttpRequester.getInstance().get(UrlConstantManager.getInstance().getApiUrl() + "messages/poll?since=0&access_token=" + erinToken).result;
        assertTrue(inbox.contains(forwardedId) && inbox.contains(text));
    }
}
