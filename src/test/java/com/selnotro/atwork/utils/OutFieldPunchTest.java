package com.selnotro.atwork.utils;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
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
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * A login on the login screen schedules the field check-ins of the user's organizations; when
 * a check-in's alarm goes off, the app takes a ticket and the location fix and posts both.
 */
@RunWith(RobolectricTestRunner.class)
public class OutFieldPunchTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** Alice logs in on the login screen: the check-in alarms the login scheduled, by "org type hour:minute". */
    private Map<String, PendingIntent> loginAndAlarms() {
        AppTestHelper.loginAs(app, "alice", "alice-pass-1");
        Map<String, PendingIntent> alarms = new TreeMap<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            Calendar at = Calendar.getInstance();
            at.setTimeInMillis(alarm.getTriggerAtMs());
            alarms.put(intent.getStringExtra(OutFieldPunchReceiver.DATA_ORG_ID) + " " + intent.getStringExtra(OutFieldPunchReceiver.DATA_TYPE) + " " + at.get(Calendar.HOUR_OF_DAY) + ":" + at.get(Calendar.MINUTE), alarm.operation);
        }
        return alarms;
    }

    /** The alarm goes off (the system sends its broadcast): the check-in the app posts within the time, or null. */
    private static JsonObject fire(PendingIntent alarm, int seconds) throws Exception {
        StubServer server = AppTestHelper.startServer();
        int before = server.data().punches().size();
        alarm.send();
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (server.data().punches().size() == before && System.currentTimeMillis() < end) {
            AppTestHelper.idle();
            Thread.sleep(50);
        }
        List<JsonObject> punches = server.data().punches();
        return punches.size() == before ? null : punches.get(punches.size() - 1);
    }

    /** What the location service reports. */
    private static void fix(double latitude, double longitude, String name) {
        AMapLocationHelper location = AMapLocationHelper.getInstance();
        location.latitude = latitude;
        location.longitude = longitude;
        location.aoiName = name;
    }

    @Test
    public void login_schedules_the_check_ins_of_an_organization_with_a_window() {
        // org-north's window (9:00 to 18:00) comes with the organizations; org-south has none
        assertEquals(Arrays.asList("org-north end 18:0", "org-north start 9:0"), new ArrayList<>(loginAndAlarms().keySet()));
    }

    @Test
    public void check_in_alarm_reports_ticket_location_and_type() throws Exception {
        PendingIntent start = loginAndAlarms().get("org-north start 9:0");
        fix(31.23, 121.47, "North office");

        JsonObject punch = fire(start, 10);
        assertEquals("org-north", punch.get("org_id").getAsString());
        assertEquals("u-alice", punch.get("user_id").getAsString());
        assertEquals("start", punch.get("type").getAsString());
        assertEquals(31.23, punch.get("latitude").getAsDouble(), 1e-9);
        assertEquals("North office", punch.get("name").getAsString());
    }

    @Test
    public void expired_token_gets_no_ticket_and_posts_nothing() throws Exception {
        PendingIntent end = loginAndAlarms().get("org-north end 18:0");
        fix(31.23, 121.47, "North office");
        AppTestHelper.startServer().data().expireToken(LoginUserInfo.getInstance().getLoginUserAccessToken(app));
        assertNull(fire(end, 2));
    }

    @Test
    public void without_a_fix_the_last_retry_posts_no_position() throws Exception {
        PendingIntent end = loginAndAlarms().get("org-north end 18:0");
        fix(-1, -1, "");
        // three tries, each waiting about 15 s for a fix, then the check-in goes out without one
        JsonObject punch = fire(end, 60);
        assertEquals(-1, punch.get("latitude").getAsDouble(), 1e-9);
        assertEquals("end", punch.get("type").getAsString());
        // the retries are counted until the server's answer comes back
        AppTestHelper.waitFor(() -> 0 == OutFieldPunchHelper.retryCount);
    }
}
