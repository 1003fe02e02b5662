/*
 * Launches the splash screen under different login states and checks which screen it starts next.
 * Each test first sets up shared state: a login through AppTestHelper, a logout, an unsigned
 * agreement, or an old encryption version in the preferences. Then launch() builds the splash,
 * lets its work finish, and reads the intent it recorded. setUp starts the server before every
 * test, and tearDown resets MainActivity's static state. The field check-in test cancels the
 * alarms the login scheduled before launching, so it counts only the ones the start adds.
 */
package com.selnotro.atwork.modules.main.launch;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.selnotro.atwork.AppTestHelper;
import com.selnotro.atwork.R;
import com.selnotro.atwork.component.alertdialog.AtworkAlertDialog;
import com.selnotro.atwork.infrastructure.shared.LoginUserInfo;
import com.selnotro.atwork.modules.login.activity.LoginActivity;
import com.selnotro.atwork.modules.login.activity.LoginSignAgreementActivity;
import com.selnotro.atwork.modules.login.activity.LoginWithAccountActivity;
import com.selnotro.atwork.modules.main.activity.MainActivity;
import com.selnotro.atwork.modules.main.activity.SplashActivity;
import com.selnotro.atwork.modules.setting.SettingTest;

import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The launcher routes through StartupRouter to login or the main screen.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Started before each test because the login helpers and the start's fetch of the user's
        // organizations both go to this server.
        AppTestHelper.startServer();
    }

    @After
    public void tearDown() {
        // MainActivity keeps state across launches, so it is reset here and each test begins from
        // the default.
        MainActivity.resetState();
    }

    /**
     * Returns null when the splash started nothing; the encryption test needs that case and builds
     * its splash itself so it can read the intent later.
     */
    private Intent launch() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Routing happens after setup, so without idling the next started activity would not be
        // recorded yet.
        AppTestHelper.idle();
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void fresh_install_opens_login() {
        Intent next = launch();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // The default passed is true, so this assert only passes when the extra is present and set
        // to false.
        assertFalse(next.getBooleanExtra(LoginActivity.ACCOUNT_SWITCH, true));
    }

    @Test
    public void logged_in_opens_main_screen_and_schedules_field_check_ins() {
        AppTestHelper.loginAs(app, "alice", "alice-pass-1");
        // the login scheduled them already: they are dropped, so the ones seen below come from the start
        AlarmManager alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // Each alarm is cancelled through its own PendingIntent, which clears what the login
        // scheduled.
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarmManager).getScheduledAlarms()) {
            alarmManager.cancel(alarm.operation);
        }
        // Proves the list is empty before launch, so the two alarms awaited below can only come
        // from the start.
        assertEquals(0, shadowOf(alarmManager).getScheduledAlarms().size());

        Intent next = launch();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        // the login user's orgs come from the server; only org-north has a check-in window
        waitFor(() -> shadowOf(alarmManager).getScheduledAlarms().size() == 2);
    }

    @Test
    public void logged_out_user_gets_the_account_login() {
        // The account login asserted below is a different screen from the plain login a fresh
        // install gets.
        SettingTest.logOut("alice", "alice-pass-1");

        Intent next = launch();
        assertEquals(LoginWithAccountActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void unsigned_agreement_clears_the_login() {
        // a user who has not signed logs in: the agreement screen shows (and leaves the login to be cleared)
        Intent agreement = AppTestHelper.loginWithScreen("olga", "olga-pass-1");
        assertEquals(LoginSignAgreementActivity.class.getName(), agreement.getComponent().getClassName());
        // Showing the agreement does not clear the login; the assert below confirms it still
        // holds, so the clearing seen afterwards comes from the next launch.
        Robolectric.buildActivity(LoginSignAgreementActivity.class, agreement).setup();
        assertTrue(LoginUserInfo.getInstance().isLogin(app));

        Intent next = launch();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(LoginUserInfo.getInstance().isLogin(app));
    }

    @Test
    public void encryption_version_change_asks_then_clears_the_login() {
        AppTestHelper.loginAs(app, "alice", "alice-pass-1");
        // as an earlier build (encryption version 1) left it: nothing in this build writes another version
        app.getSharedPreferences("encrypt_settings", Context.MODE_PRIVATE).edit().putInt("encrypt_version", 1).apply();

        // Built directly rather than through launch(), because the splash must stay reachable to
        // read its dialog and the intent it starts only after the confirm.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        AppTestHelper.idle();
        // Nothing is started while the dialog waits for an answer.
        assertNull(shadowOf(splash).getNextStartedActivity());

        AtworkAlertDialog dialog = (AtworkAlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.encrypt_version_change_tip), ((TextView) dialog.findViewById(R.id.atwork_alert_content)).getText().toString());
        // Confirming clears the login; idling lets that and the routing to login finish before the
        // asserts.
        dialog.findViewById(R.id.atwork_alert_confirm).performClick();
        AppTestHelper.idle();

        assertFalse(LoginUserInfo.getInstance().isLogin(app));
        assertEquals(LoginActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Rechecks the condition about every 20 ms, idling in between, for up to 5000 ms; once the
     * deadline passes the assert fails with "timed out". An interrupt during the sleep is rethrown
     * unchecked.
     */
    private static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 5000;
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
}
