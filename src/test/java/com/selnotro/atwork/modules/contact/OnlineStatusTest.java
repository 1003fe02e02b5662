/*
 * Checks that asking for many users' online status still gives correct answers when the ids go to
 * the server in batches. The test logs the seeded user alice in and builds a long list of ids. It
 * asks the online status manager about them, then runs the main looper until the callback has
 * stored its answer. Finally it checks the answered list and the manager's lookups for single ids.
 */
package com.selnotro.atwork.modules.contact;

import android.app.Application;

import com.selnotro.atwork.AppTestHelper;
import com.selnotro.atwork.manager.OnlineStatusManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import static com.selnotro.atwork.modules.contact.ContactTestHelper.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/**
 * The online status rule: the ids go to the server in batches (BackgroundHelpersTest shows the
 * status from the start).
 */
@RunWith(RobolectricTestRunner.class)
public class OnlineStatusTest {

    @Test
    public void ids_go_out_in_batches_of_100() {
        Application app = RuntimeEnvironment.getApplication();
        AppTestHelper.loginAs(app, "alice", "alice-pass-1");
        List<String> ids = new ArrayList<>();
        // 250 unknown ids plus alice's make 251. In batches of 100 (the size the test name gives)
        // that is 100, 100 and 51, so alice's id falls in the third batch.
        for (int i = 0; i < 250; i++) {
            ids.add("u-nobody-" + i);
        }
        ids.add("u-alice");

        // The lambda stores the answer here, and the reference stays null until the callback has
        // run, which is what the wait polls for.
        AtomicReference<List<String>> online = new AtomicReference<>();
        OnlineStatusManager.getInstance().loadOnlineStatusList(app, ids, online::set);
        waitFor(() -> null != online.get());
        // the last batch holds the login user, who is online
        assertEquals(Arrays.asList("u-alice"), online.get());
        // The first and the last unknown id are checked, so the first and the third batch are both
        // covered.
        assertFalse(OnlineStatusManager.getInstance().isOnline("u-nobody-0"));
        assertFalse(OnlineStatusManager.getInstance().isOnline("u-nobody-249"));
    }
}
