package com.selnotro.atwork.utils;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.google.gson.JsonObject;
import com.selnotro.atwork.AppTestHelper;
import com.selnotro.atwork.infrastructure.shared.LoginUserInfo;
import com.selnotro.atwork.services.receivers.OutFieldPunchReceiver;
import com.selnotro.stubserver.StubServer;
import com.velbevan.workplus.amap.AMapLocationHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * M12: a login schedules the field check-ins of the user's organizations; a check-in takes a
 * ticket, the location fix and posts both to the server.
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
    public void m12_login_schedules_the_check_ins_of_an_organization_with_a_window() {
        AppTestHelper.loginAs(app, "alice", "alice-pass-1");

        // org-north's window (9:00 to 18:00) comes with the organizations; org-south has none
        List<ShadowAlarmManager.ScheduledAlarm> alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
        assertEquals(2, alarms.size());
        List<String> scheduled = new ArrayList<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            Calendar at = Calendar.getInstance();
            at.setTimeInMillis(alarm.getTriggerAtMs());
            scheduled.add(intent.getStringExtra(OutFieldPunchReceiver.DATA_ORG_ID) + " " + intent.getStringExtra(OutFieldPunchReceiver.DATA_TYPE) + " " + at.get(Calendar.HOUR_OF_DAY) + ":" + at.get(Calendar.MINUTE));
        }
        Collections.sort(scheduled);
        assertEquals(Arrays.asList("org-north end 18:0", "org-north start 9:0"), scheduled);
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

        // the organization's check-in interval
        assertEquals(45, interval.get());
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
