/*
 * Checks the sync the main screen starts after login. On success, the login sync status flags are
 * set, the discussion cache and database hold alice's two discussions, and her two starred
 * contacts and their users are stored. When the token has expired on the server, the round fails
 * and the flags stay unset, so the next start syncs again. A @Before clears SyncManager's static
 * syncing flag and queued sync types. A local waitFor idles the main looper and polls until a
 * condition holds or ten seconds pass.
 */
package com.selnotro.atwork.manager;

import android.app.Application;
import android.content.Intent;

import com.selnotro.atwork.AppTestHelper;
import com.selnotro.atwork.MainScreen;
import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.model.Relationship;
import com.selnotro.atwork.infrastructure.model.discussion.Discussion;
import com.selnotro.atwork.infrastructure.shared.LoginSyncStatus;
import com.selnotro.atwork.infrastructure.shared.LoginUserInfo;
import com.selnotro.atwork.modules.main.activity.MainActivity;
import com.velbevan.db.service.dao.DiscussionDao;
import com.velbevan.db.service.dao.RelationshipDao;
import com.velbevan.db.service.dao.UserDao;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * After login the main screen syncs the login user's discussions and starred contacts.
 */
@RunWith(RobolectricTestRunner.class)
public class SyncManagerTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** A round another test's main screen started may never have finished in its environment. */
    @Before
    public void resetSync() {
        // The waits below require syncing to be false, so a flag left set by an earlier test's
        // unfinished round would make them time out.
        SyncManager.syncing = false;
        SyncManager.getInstance().clearSyncTypes();
    }

    private static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        // Each pass idles the main looper so posted callbacks run, then sleeps 20 ms so background
        // threads can progress; the assertion fails the test once 10000 ms have passed.
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            AppTestHelper.idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private static List<String> ids(List<Discussion> discussions) {
        List<String> ids = new ArrayList<>();
        for (Discussion discussion : discussions) {
            ids.add(discussion.id);
        }
        return ids;
    }

    @Test
    public void login_sync_fills_discussions_and_star_contacts() {
        MainScreen.open("alice", "alice-pass-1");

        waitFor(() -> {
            LoginSyncStatus status = LoginUserInfo.getInstance().getLoginSyncStatus(app);
            // Also waiting for syncing to end keeps the checks below from reading in the middle of
            // a round.
            return status.discussionSynced && status.starContactSynced && !SyncManager.syncing;
        });
        assertEquals(new HashSet<>(Arrays.asList("d-north-team", "d-lunch")), new HashSet<>(ids(DiscussionManager.getInstance().getCachedDiscussions())));
        // The database rows are polled until both tables hold two entries; only then are their
        // contents compared.
        waitFor(() -> DiscussionDao.getInstance().queryAll().size() == 2
                && RelationshipDao.getInstance().queryUserIds(Relationship.TYPE_STAR).size() == 2);
        assertEquals(new HashSet<>(Arrays.asList("u-bob", "u-carol")), new HashSet<>(RelationshipDao.getInstance().queryUserIds(Relationship.TYPE_STAR)));
        assertNotNull(UserDao.getInstance().queryUser("u-bob"));
        // The stored discussion keeps its owner, and the owner's user id is alice's.
        assertEquals("u-alice", DiscussionDao.getInstance().queryById("d-north-team").owner.mUserId);
    }

    @Test
    public void failed_sync_stays_due_for_the_next_start() {
        // bob logs in; his token expires on the server before the main screen opens
        Intent next = AppTestHelper.loginWithScreen("bob", "bob-pass-1");
        // Bob's token is expired between login and building the main screen, so the first sync
        // round fails; the wait looks for the token_invalid toast and for the round to end.
        AppTestHelper.startServer().data().expireToken(LoginUserInfo.getInstance().getLoginUserAccessToken(app));
        MainActivity.resetState();
        Robolectric.buildActivity(MainActivity.class, next).setup();
        waitFor(() -> app.getString(R.string.token_invalid).equals(ShadowToast.getTextOfLatestToast()) && !SyncManager.syncing);
        LoginSyncStatus status = LoginUserInfo.getInstance().getLoginSyncStatus(app);
        assertFalse(status.discussionSynced);
        assertFalse(status.starContactSynced);

        // logged in again (a valid token), the next start syncs
        MainScreen.open("bob", "bob-pass-1");
        waitFor(() -> LoginUserInfo.getInstance().getLoginSyncStatus(app).discussionSynced && !SyncManager.syncing);
        assertEquals(Arrays.asList("d-lunch", "d-north-team"), sorted(ids(DiscussionManager.getInstance().getCachedDiscussions())));
    }

    private static List<String> sorted(List<String> list) {
        // Sorts the given list in place and returns that same list.
        Collections.sort(list);
        return list;
    }
}
