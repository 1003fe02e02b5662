/*
 * Checks, under Robolectric with a user logged in, the rules a BingRoom built from a text bing
 * post is expected to follow. These are its type and source, whether the logged-in user created
 * it, its confirm status, whether isLegal still keeps it once the domain settings set a limit
 * time, equality of rooms, and the target and org code a discussion bing takes. Rooms come from
 * the room helper, which builds BingTextMessage posts. The domain settings live in a shared
 * singleton, so tearDown restores fresh settings after each test and a limit set here cannot reach
 * other tests.
 */
package com.selnotro.atwork.modules.bing;

import android.app.Application;

import com.selnotro.atwork.AppTestHelper;
import com.selnotro.atwork.infrastructure.manager.DomainSettingsManager;
import com.selnotro.atwork.infrastructure.model.SourceType;
import com.selnotro.atwork.infrastructure.model.domain.DomainSettings;
import com.selnotro.atwork.infrastructure.newmessage.messageEnum.ParticipantType;
import com.selnotro.atwork.infrastructure.newmessage.post.bing.BingMember;
import com.selnotro.atwork.infrastructure.newmessage.post.bing.BingTextMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.bing.BingType;
import com.selnotro.atwork.infrastructure.shared.LoginUserInfo;
import com.selnotro.atwork.modules.bing.model.BingRoom;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The bing room rules the list and detail screens rest on: confirm status, expiry against the
 * domain's limit time, room identity.
 */
@RunWith(RobolectricTestRunner.class)
public class BingRulesTest {

    private Application app;
    private String me;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AppTestHelper.loginAs(app, "alice", "alice-pass-1");
        // Read back from LoginUserInfo, so the tests compare against whatever id the login stored
        // rather than the login name.
        me = LoginUserInfo.getInstance().getLoginUserId(app);
    }

    @After
    public void tearDown() {
        // Puts a fresh DomainSettings back, undoing the bing limit time the test sets on the
        // shared manager.
        DomainSettingsManager.getInstance().setDomainSettings(new DomainSettings());
    }

    /**
     * The bing id comes from the time alone, so two rooms built with the same time share an id.
     * Every room is addressed to the same user, and each listed member becomes a BingMember of the
     * post.
     */
    private BingRoom room(String from, long time, String... members) {
        BingTextMessage post = new BingTextMessage();
        post.mBingId = "bing-" + time;
        post.from = from;
        post.to = "bob";
        post.deliveryTime = time;
        post.mContent = "urgent";
        for (String member : members) {
            BingMember bingMember = new BingMember();
            bingMember.mUserId = member;
            post.mMemberList.add(bingMember);
        }
        BingRoom room = BingRoom.fromPostMessage(post);
        // Assigned directly, so the room's members are the post's list whatever fromPostMessage
        // filled in.
        room.mMemberList = post.mMemberList;
        return room;
    }

    @Test
    public void confirm_status_and_expired_bings() {
        // Sent by the logged-in user with one other member, so the sender is not among the
        // receivers.
        BingRoom mine = room(me, 1000, "bob");
        assertEquals(BingType.TEXT, mine.bingType);
        assertEquals(SourceType.USER, mine.sourceType);
        assertTrue(mine.isCreator(app));
        // not among the receivers wins over being listed unconfirmed
        mine.unconfirmedUserIds.add(me);
        assertEquals(BingRoom.ConfirmStatus.NOT_IN_GROUP, mine.getConfirmStatus(app));

        // Sent by another user at time 999, with the logged-in user as one of two receivers.
        BingRoom received = room("bob", 999, me, "carol");
        received.unconfirmedUserIds.add(me);
        assertEquals(BingRoom.ConfirmStatus.NOT_CONFIRMED, received.checkConfirmStatus(app));
        // An unconfirmed receiver is expected to be asked to act on the bing.
        assertTrue(received.needsAction());

        DomainSettings settings = new DomainSettings();
        settings.mBingLimitTime = 1000;
        DomainSettingsManager.getInstance().setDomainSettings(settings);
        // older than the limit, but still waiting for my confirmation: kept
        assertTrue(received.isLegal());
        received.unconfirmedUserIds.clear();
        assertEquals(BingRoom.ConfirmStatus.CONFIRMED, received.getConfirmStatus(app));
        // Once confirmed, the same room at time 999 under a limit of 1000 is no longer kept.
        assertFalse(received.isLegal());
        received.rejectedUserIds.add("carol");
        // A rejection by another receiver makes the room kept again, even though it is confirmed
        // and old.
        assertTrue(received.isLegal());
        // Under the same limit, a room delivered at 1000 with nothing pending is kept. The cut
        // therefore falls between the times 999 and 1000.
        assertTrue(room("bob", 1000, me).isLegal());

        // Changed on the object already handed to the manager, without setting it again. With a
        // limit of -1, even a room delivered at time 1 is expected to be kept.
        settings.mBingLimitTime = -1;
        assertTrue(room("bob", 1, me).isLegal());
        // Both rooms get the bing id "bing-5", and they are expected to be equal although their
        // senders differ.
        assertEquals(room("x", 5), room("y", 5));
    }

    @Test
    public void discussion_bing_takes_the_discussions_target() {
        BingTextMessage post = new BingTextMessage();
        post.mBingId = "bing-d";
        post.from = "bob";
        post.to = "discussion-1";
        // Addressed to a discussion, so the room's source becomes DISCUSSION and its target is the
        // discussion id, not the sender.
        post.mToType = ParticipantType.Discussion;
        post.mOrgCode = "org-1";
        BingRoom room = BingRoom.fromPostMessage(post);
        assertEquals(SourceType.DISCUSSION, room.sourceType);
        assertEquals("discussion-1", room.targetId);
        assertEquals("org-1", room.mOrgCode);

        post.mOrgCode = null;
        // no name in the discussion: the discussion is not looked up
        assertNull(BingRoom.fromPostMessage(post).mOrgCode);
    }
}
