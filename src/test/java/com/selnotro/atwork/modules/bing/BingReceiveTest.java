/*
 * Checks what alice's device stores as bing events arrive over the main screen's message
 * connection. Bob posts a bing to alice and carol, replies in it, carol confirms it, and bob
 * recalls the reply. Each later step waits with await for its effect in BingDao, BingReplyDao or
 * the BingRoom from FloatWindowManager before the next one. The bing itself is queried right after
 * postTextBing returns, with no wait.
 */
package com.selnotro.atwork.modules.bing;

import android.app.Application;

import com.selnotro.atwork.infrastructure.newmessage.post.ChatPostMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.bing.BingTextMessage;
import com.selnotro.atwork.manager.FloatWindowManager;
import com.selnotro.atwork.modules.bing.model.BingRoom;
import com.selnotro.atwork.modules.chat.ChatTestSupport;
import com.velbevan.db.service.dao.BingDao;
import com.velbevan.db.service.dao.BingReplyDao;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static com.selnotro.atwork.modules.chat.ChatTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Bings arriving over the message connection opened by the main screen: the bing with its
 * receivers, a reply in it, a receiver's confirmation and a recalled reply are stored.
 */
@RunWith(RobolectricTestRunner.class)
public class BingReceiveTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        BingTestSupport.main("alice");
    }

    @After
    public void tearDown() {
        ChatTestSupport.tearDown();
    }

    @Test
    public void bing_reply_confirm_and_recall_arrive() {
        String bob = ChatTestSupport.tokenOf("bob", "bob-pass-1");
        String bingId = BingTestSupport.postTextBing(bob, "fire drill at 10", "u-alice", "u-carol");
        BingTextMessage bing = (BingTextMessage) BingDao.getInstance().queryBing(bingId);
        assertEquals("fire drill at 10", bing.mContent);
        BingRoom room = FloatWindowManager.getInstance().getBingRoom(app, bingId);
        assertEquals(BingRoom.ConfirmStatus.NOT_CONFIRMED, room.getConfirmStatus(app));
        // Two receivers and no confirmations yet give 2. Carol's confirmation below lowers it to
        // 1.
        assertEquals(2, room.getUnconfirmedCount());

        String replyId = BingTestSupport.reply(bob, bingId, "meet at the stairs");
        await("reply", () -> 1 == BingReplyDao.getInstance().queryMessages(app, bingId).size());
        BingTestSupport.confirm(ChatTestSupport.tokenOf("carol", "carol-pass-1"), bingId);
        // The room is fetched again on each poll, so the updated count is seen.
        await("carol's confirmation", () -> 1 == FloatWindowManager.getInstance().getBingRoom(app, bingId).getUnconfirmedCount());

        BingTestSupport.undoReply(bob, bingId, replyId);
        // The recall keeps the stored reply, still the only one at index 0, and marks it as
        // undone.
        await("recall", () -> BingReplyDao.getInstance().queryMessages(app, bingId).get(0).isUndo());
        List<ChatPostMessage> replies = BingReplyDao.getInstance().queryMessages(app, bingId);
        // The recalled message is still stored as a bing reply type.
        assertTrue(replies.get(0).isBingReplyType());
    }
}
