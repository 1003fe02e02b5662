package com.selnotro.atwork.utils;

import android.app.Application;

import com.google.gson.JsonObject;
import com.selnotro.atwork.AppTestHelper;
import com.selnotro.atwork.infrastructure.shared.LoginUserInfo;
import com.selnotro.stubserver.StubServer;
import com.velbevan.workplus.amap.AMapLocationHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * M12: a field check-in takes a ticket, the location fix and posts both to the server.
 */
@RunWith(RobolectricTestRunner.class)
public class OutFieldPunchTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private static void waitFor(java.util.function.BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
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

    @Test
    public void m12_check_in_reports_ticket_location_and_type() {
        AppTestHelper.loginAs(app, "alice", "alice-pass-1");
        StubServer server = AppTestHelper.startServer();
        int before = server.data().punches().size();

        // the location service's fix
        AMapLocationHelper location = AMapLocationHelper.getInstance();
        location.latitude = 31.23;
        location.longitude = 121.47;
        location.address = "1 Bund Road";
        location.aoiName = "North office";

        AtomicInteger interval = new AtomicInteger(Integer.MIN_VALUE);
        OutFieldPunchHelper.reportOutFieldPunch(app, "org-north", OutFieldPunchHelper.IntervalType.start, interval::set);
        waitFor(() -> interval.get() != Integer.MIN_VALUE);

        assertEquals(30, interval.get());
        List<JsonObject> punches = server.data().punches();
        assertEquals(before + 1, punches.size());
        JsonObject punch = punches.get(punches.size() - 1);
        assertEquals("org-north", punch.get("org_id").getAsString());
        assertEquals("u-alice", punch.get("user_id").getAsString());
        assertEquals("start", punch.get("type").getAsString());
        assertEquals(31.23, punch.get("latitude").getAsDouble(), 1e-9);
        assertEquals("North office", punch.get("name").getAsString());
    }

    @Test
    public void m12_logged_out_user_gets_no_ticket_and_posts_nothing() {
        AppTestHelper.loginAs(app, "alice", "alice-pass-1");
        LoginUserInfo.getInstance().clear(app);
        StubServer server = AppTestHelper.startServer();
        int before = server.data().punches().size();

        AtomicInteger interval = new AtomicInteger(Integer.MIN_VALUE);
        OutFieldPunchHelper.reportOutFieldPunch(app, "org-north", OutFieldPunchHelper.IntervalType.end, interval::set);
        long end = System.currentTimeMillis() + 1000;
        while (System.currentTimeMillis() < end) {
            AppTestHelper.idle();
        }
        assertEquals(Integer.MIN_VALUE, interval.get());
        assertEquals(before, server.data().punches().size());
    }

    @Test
    public void m12_without_a_fix_the_last_retry_posts_no_position() {
        AppTestHelper.loginAs(app, "alice", "alice-pass-1");
        StubServer server = AppTestHelper.startServer();
        int before = server.data().punches().size();
        AMapLocationHelper.getInstance().stopLocation(app);
        // two attempts have already waited in vain: this one waits once more, then posts
        OutFieldPunchHelper.retryCount = 2;

        AtomicInteger interval = new AtomicInteger(Integer.MIN_VALUE);
        OutFieldPunchHelper.reportOutFieldPunch(app, "org-north", OutFieldPunchHelper.IntervalType.normal, interval::set);
        long end = System.currentTimeMillis() + 30000;
        while (interval.get() == Integer.MIN_VALUE) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            AppTestHelper.idle();
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }

        JsonObject punch = server.data().punches().get(before);
        assertEquals(-1, punch.get("latitude").getAsDouble(), 1e-9);
        assertEquals("normal", punch.get("type").getAsString());
        assertEquals(0, OutFieldPunchHelper.retryCount);
    }
}
