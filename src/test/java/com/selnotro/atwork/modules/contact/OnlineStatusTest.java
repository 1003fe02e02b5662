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
import static org.junit.Assert.assertTrue;

/**
 * M7: the online status of contacts comes from the server (a user who has logged in is online).
 */
@RunWith(RobolectricTestRunner.class)
public class OnlineStatusTest {

    @Test
    public void m7_online_status_of_contacts() {
        Application app = RuntimeEnvironment.getApplication();
        AppTestHelper.loginAs(app, "bob", "bob-pass-1");
        AppTestHelper.loginAs(app, "alice", "alice-pass-1");

        AtomicReference<List<String>> online = new AtomicReference<>();
        OnlineStatusManager.getInstance().loadOnlineStatusList(app, Arrays.asList("u-bob", "u-nobody"), online::set);
        waitFor(() -> null != online.get());

        assertEquals(Arrays.asList("u-bob"), online.get());
        assertTrue(OnlineStatusManager.getInstance().isOnline("u-bob"));
        assertFalse(OnlineStatusManager.getInstance().isOnline("u-nobody"));
    }

    @Test
    public void m7_ids_go_out_in_batches_of_100() {
        Application app = RuntimeEnvironment.getApplication();
        AppTestHelper.loginAs(app, "alice", "alice-pass-1");
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < 250; i++) {
            ids.add("u-nobody-" + i);
        }
        ids.add("u-alice");

        AtomicReference<List<String>> online = new AtomicReference<>();
        OnlineStatusManager.getInstance().loadOnlineStatusList(app, ids, online::set);
        waitFor(() -> null != online.get());
        // the last batch holds the login user, who is online
        assertEquals(Arrays.asList("u-alice"), online.get());
        assertFalse(OnlineStatusManager.getInstance().isOnline("u-nobody-0"));
        assertFalse(OnlineStatusManager.getInstance().isOnline("u-nobody-249"));
    }
}
