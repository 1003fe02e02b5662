/*
 * Exercises the bing storage reached through BingMessageService and its DAOs under Robolectric. It
 * covers saving bings and replies, the three searches, clearing unread marks, marking a bing read,
 * recalling a reply and listing read receipts. Service calls finish asynchronously, so each step
 * waits with await until a DAO query or a callback shows the result before asserting. Bing posts
 * come from the bing helper, addressed to the logged-in user as their only member. Replies come
 * from the reply helper, addressed to a bing id with ParticipantType.Bing. A bing post's delivery
 * id is "post-" plus its bing id, which tells bing hits apart from reply hits in search results.
 */
package com.selnotro.atwork.modules.bing;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.selnotro.atwork.AppTestHelper;
import com.selnotro.atwork.infrastructure.model.bing.BingWithContactSearch;
import com.selnotro.atwork.infrastructure.model.bing.SearchBingItem;
import com.selnotro.atwork.infrastructure.newmessage.ReadStatus;
import com.selnotro.atwork.infrastructure.newmessage.ReceiptMessage;
import com.selnotro.atwork.infrastructure.newmessage.messageEnum.ParticipantType;
import com.selnotro.atwork.infrastructure.newmessage.post.ChatPostMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.bing.BingMember;
import com.selnotro.atwork.infrastructure.newmessage.post.bing.BingTextMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.TextChatMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.event.BingUndoEventMessage;
import com.selnotro.atwork.infrastructure.shared.LoginUserInfo;
import com.selnotro.atwork.modules.bing.manager.BingManager;
import com.selnotro.atwork.modules.bing.model.BingRoom;
import com.selnotro.atwork.modules.chat.service.BingMessageService;
import com.velbevan.db.service.dao.BingDao;
import com.velbevan.db.service.dao.BingReplyDao;
import com.velbevan.db.service.dao.ReceiptDao;
import com.velbevan.db.service.dao.UnreadBingDao;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static com.selnotro.atwork.modules.chat.ChatTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The bing store behind BingMessageService: bings and their replies saved, searched (the bing
 * search's data), listed newest first, unread marks cleared, replies recalled, read receipts
 * listed.
 */
@RunWith(RobolectricTestRunner.class)
public class BingStoreTest {

    private Application app;
    private String me;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AppTestHelper.loginAs(app, "alice", "alice-pass-1");
        me = LoginUserInfo.getInstance().getLoginUserId(app);
    }

    /**
     * Builds a bing post to the logged-in user, listing that user (with a display name) as the
     * only member.
     */
    private BingTextMessage bing(String bingId, String from, String fromName, long time, String content) {
        BingTextMessage post = new BingTextMessage();
        post.mBingId = bingId;
        post.deliveryId = "post-" + bingId;
        post.from = from;
        post.mFromName = fromName;
        post.to = me;
        post.deliveryTime = time;
        post.mContent = content;
        BingMember member = new BingMember();
        member.mUserId = me;
        member.mName = "Alice";
        post.mMemberList.add(member);
        return post;
    }

    /**
     * Builds a text reply from another user inside the given bing: the bing id is its recipient
     * and Bing its recipient type.
     */
    private TextChatMessage reply(String id, String bingId, long time, String text) {
        TextChatMessage reply = new TextChatMessage();
        reply.deliveryId = id;
        reply.from = "bob";
        reply.to = bingId;
        reply.mToType = ParticipantType.Bing;
        reply.deliveryTime = time;
        reply.text = text;
        return reply;
    }

    @Test
    public void bings_and_replies_are_stored_and_searched() {
        BingMessageService service = BingMessageService.getInstance();
        service.saveBingMessage(app, bing("b1", "bob", "Bob Li", 100, "server room on fire"));
        service.saveBingMessage(app, bing("b2", "carol", "Carol Wu", 200, "lunch"));
        service.saveMessage(app, reply("r1", "b1", 150, "the fire is out"));
        service.saveMessage(app, reply("r2", "b1", 300, "ok"));
        // Both replies belong to b1, so storage is done when b1 has two replies and the store
        // holds two bings.
        await("stored", () -> 2 == BingReplyDao.getInstance().queryMessages(app, "b1").size()
                && 2 == BingDao.getInstance().queryAll().size());

        List<String> found = new ArrayList<>();
        // "fire" occurs in b1's content and in reply r1 only. b2 ("lunch") and r2 ("ok") must not
        // match.
        service.searchBingMessages(app, "req-1", "fire", (requestId, items) -> {
            assertEquals("req-1", requestId);
            for (SearchBingItem item : items) {
                // Records each hit as delivery id@bing id, so a bing hit reads "post-b1@b1" and a
                // reply hit reads "r1@b1".
                found.add(item.mMessage.deliveryId + "@" + item.getBingId());
            }
        });
        await("search", () -> !found.isEmpty());
        // bing matches first, then reply matches
        assertEquals(Arrays.asList("post-b1@b1", "r1@b1"), found);

        List<Long> times = new ArrayList<>();
        // Searching "b1", which is in none of the contents, is expected to return bing b1 and both
        // its replies, newest delivery time first.
        service.searchBingMessagesSorted(app, "req-2", "b1", (requestId, items) -> {
            for (SearchBingItem item : items) {
                times.add(item.getTime());
            }
        });
        await("sorted", () -> !times.isEmpty());
        // r2 at 300, then r1 at 150, then the b1 post at 100.
        assertEquals(Arrays.asList(300L, 150L, 100L), times);

        List<BingWithContactSearch> contacts = new ArrayList<>();
        // "li" is expected to find only b1's sender, counted once for the one bing they sent. b2's
        // sender name has no "li".
        service.searchBingContacts(app, "req-3", "li", (requestId, items) -> contacts.addAll(items));
        await("contacts", () -> !contacts.isEmpty());
        assertEquals(1, contacts.size());
        assertEquals("bob", contacts.get(0).getId());
        assertEquals(1, contacts.get(0).mCount);
    }

    @Test
    public void unread_marks_undo_and_receipts() {
        BingTextMessage post = bing("b3", "bob", "Bob Li", 100, "meeting moved");
        // Saved straight through the DAOs, bypassing the service, so that only clearBingMessages
        // below can change the unread mark.
        BingDao.getInstance().saveMessage(app, post);
        UnreadBingDao.getInstance().markAllUnread(Collections.singletonList(BingRoom.fromPostMessage(post)));
        assertEquals(Collections.singleton("b3"), UnreadBingDao.getInstance().queryUnreadBingIds());

        List<String> broadcasts = new ArrayList<>();
        // Registered before clearing, so the list-refresh broadcast cannot be sent before anyone
        // listens.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent.getAction());
            }
        }, new IntentFilter(BingManager.ACTION_REFRESH_BING_LIST));
        BingMessageService.getInstance().clearBingMessages("b3");
        // The refresh broadcast is taken as the sign that the clear has run, and only then is the
        // unread set checked.
        await("unread cleared and list refreshed", () -> !broadcasts.isEmpty());
        assertTrue(UnreadBingDao.getInstance().queryUnreadBingIds().isEmpty());

        BingMessageService.getInstance().markAsRead("b3");
        // Marking read is asynchronous, so the test waits for the stored bing's read status to
        // become AbsolutelyRead.
        await("read", () -> ReadStatus.AbsolutelyRead == BingDao.getInstance().queryBing("b3").read);

        BingReplyDao.getInstance().saveMessage(app, reply("r3", "b3", 120, "noted"));
        BingUndoEventMessage undo = new BingUndoEventMessage();
        undo.mBingId = "b3";
        // The undo event names the bing and the delivery ids of the replies to recall. Here that
        // is the single reply r3.
        undo.mEnvIds.add("r3");
        BingMessageService.getInstance().saveUndoEvent(undo);
        // b3 has only the one reply, so the first stored reply is the recalled one.
        await("recalled", () -> BingReplyDao.getInstance().queryMessages(app, "b3").get(0).isUndo());

        for (String reader : new String[]{"carol", "bob"}) {
            ReceiptMessage receipt = new ReceiptMessage();
            receipt.msgId = "b3";
            receipt.receiveFrom = reader;
            // The second reader saved gets the earlier timestamp, 10 against 20.
            receipt.timestamp = "bob".equals(reader) ? 10 : 20;
            ReceiptDao.getInstance().saveReceipt(receipt);
        }
        List<String> readers = new ArrayList<>();
        BingMessageService.getInstance().queryReceipts("b3", receipts -> {
            for (ReceiptMessage receipt : receipts) {
                readers.add(receipt.receiveFrom);
            }
        });
        await("receipts", () -> !readers.isEmpty());
        // Listed by timestamp rather than save order: the reader at 10 comes before the reader at
        // 20.
        assertEquals(Arrays.asList("bob", "carol"), readers);
    }
}
