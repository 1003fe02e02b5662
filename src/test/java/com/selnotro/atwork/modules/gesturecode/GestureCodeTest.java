/*
 * Tests the gesture lock screens: input (setting a code), lock (unlocking), and the manager
 * reached from settings, plus the gesture step the login shows when the domain enables it.
 * Patterns are drawn on the Lock9View with input(point numbers), and the results are read from the
 * tv_result_tip text and from the stored code and enabled flag in AgreementSettings. Screens the
 * manager starts for a result are built by hand. returnResult then feeds their result back to the
 * manager before its rows are checked. tearDown disables the domain gesture setting and resets
 * MainActivity state after each test.
 */
package com.selnotro.atwork.modules.gesturecode;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.selnotro.atwork.AppTestHelper;
import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.shared.AgreementSettings;
import com.selnotro.atwork.modules.gesturecode.activity.GestureCodeInputActivity;
import com.selnotro.atwork.modules.gesturecode.activity.GestureCodeLockActivity;
import com.selnotro.atwork.modules.gesturecode.activity.GestureCodeManagerActivity;
import com.selnotro.atwork.modules.main.activity.MainActivity;
import com.selnotro.atwork.modules.setting.SettingTest;
import com.selnotro.stubserver.StubData;
import com.takwolf.android.lock9.Lock9View;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Setting, using and managing the gesture lock, from the settings' gesture row and from
 * the login's gesture step.
 */
@RunWith(RobolectricTestRunner.class)
public class GestureCodeTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Each test gets a fresh instance and so its own call here; the stub data is used to change
     * domain settings.
     */
    private final StubData server = AppTestHelper.startServer().data();

    @After
    public void tearDown() {
        // One test turns the setting ENABLED; without this, later logins in other tests would also
        // get the gesture step.
        server.setDomainSetting("gesture_setting", "DISABLED");
        MainActivity.resetState();
    }

    private static Lock9View pad(Activity activity) {
        return activity.findViewById(R.id.lock_9_view);
    }

    private String tip(Activity activity) {
        return ((TextView) activity.findViewById(R.id.tv_result_tip)).getText().toString();
    }

    /** Logs in on the login screen: me tab -> settings -> gesture password row. */
    private static Activity openManager() {
        return SettingTest.openRow(SettingTest.openSettings("alice", "alice-pass-1"), R.string.gesture_password_manager, GestureCodeManagerActivity.class);
    }

    /**
     * Row 0 is the on/off switch; row 1, which only appears once the lock is on, changes the code
     * (the count goes from 1 to 2).
     */
    private static ListView rows(Activity manager) {
        return manager.findViewById(R.id.list);
    }

    /** Taps the manager's row and opens the screen it starts for a result. */
    private static ShadowActivity.IntentForResult tapForResult(Activity manager, int row) {
        // getChildAt picks by on-screen position, so the index is the visible row.
        rows(manager).getChildAt(row).performClick();
        return shadowOf(manager).getNextStartedActivityForResult();
    }

    /** The finished screen's result goes back to the manager. */
    private static void returnResult(Activity manager, ShadowActivity.IntentForResult start, Activity screen) {
        // A screen that has not finished has no final result to return, so that is asserted first;
        // idle() lets the manager process the result.
        assertTrue(screen.isFinishing());
        shadowOf(manager).receiveResult(start.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        AppTestHelper.idle();
    }

    /** Switches the lock on: row 0, the code drawn twice. */
    private static void turnOn(Activity manager, int... code) {
        ShadowActivity.IntentForResult set = tapForResult(manager, 0);
        Activity input = SettingTest.open(set.intent, GestureCodeInputActivity.class);
        // The first drawing sets the code and the second, identical one confirms it.
        pad(input).input(code);
        pad(input).input(code);
        returnResult(manager, set, input);
    }

    @Test
    public void set_a_gesture_by_drawing_it_twice() {
        Activity manager = openManager();
        ShadowActivity.IntentForResult set = tapForResult(manager, 0);
        Activity activity = SettingTest.open(set.intent, GestureCodeInputActivity.class);
        // The skip action is hidden when the screen is opened from settings; the login step shows
        // it.
        assertEquals(View.GONE, activity.findViewById(R.id.title_bar_common_right_text).getVisibility());

        pad(activity).input(1, 2, 3);
        // Three points are refused. A fourth point makes 1,2,3,5 accepted as a first drawing, and
        // the mismatched 1,2,3,6 then asks for the right code.
        assertEquals(app.getString(R.string.at_least_4_points_wrong), tip(activity));
        pad(activity).input(1, 2, 3, 5);
        assertEquals(app.getString(R.string.please_input_gesture_code_again), tip(activity));
        pad(activity).input(1, 2, 3, 6);
        assertEquals(app.getString(R.string.please_input_gesture_code_right), tip(activity));
        assertEquals("", AgreementSettings.getInstance().getGestureCode(app));

        pad(activity).input(1, 2, 3, 5);
        pad(activity).input(1, 2, 3, 5);
        // The code is stored as the drawn point numbers in order: 1,2,3,5 becomes "1235".
        assertEquals("1235", AgreementSettings.getInstance().getGestureCode(app));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        returnResult(manager, set, activity);
        assertTrue(AgreementSettings.getInstance().isCodeLockEnabled(app));
    }

    @Test
    public void login_gesture_step_sets_the_lock_or_skips_to_main() {
        // With the domain setting ENABLED, login continues to the gesture input screen instead of
        // main.
        server.setDomainSetting("gesture_setting", "ENABLED");
        // the domain lets a first login skip (seeded first_login_setting ENABLED)
        Activity skipped = SettingTest.open(AppTestHelper.loginWithScreen("bob", "bob-pass-1"), GestureCodeInputActivity.class);
        // bob's login gets a skip action. Tapping it goes straight to main, finishes the step and
        // leaves the lock off.
        TextView skip = skipped.findViewById(R.id.title_bar_common_right_text);
        assertEquals(app.getString(R.string.over_jump), skip.getText().toString());
        skip.performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(skipped).getNextStartedActivity().getComponent().getClassName());
        assertTrue(skipped.isFinishing());
        assertFalse(AgreementSettings.getInstance().isCodeLockEnabled(app));

        Activity step = SettingTest.open(AppTestHelper.loginWithScreen("alice", "alice-pass-1"), GestureCodeInputActivity.class);
        // alice has no skip here; drawing the same code twice both enables the lock and moves on
        // to main.
        pad(step).input(7, 8, 9, 6);
        pad(step).input(7, 8, 9, 6);
        assertTrue(AgreementSettings.getInstance().isCodeLockEnabled(app));
        assertEquals(MainActivity.class.getName(), shadowOf(step).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void unlock_with_the_gesture_or_the_login_password() {
        Activity manager = openManager();
        turnOn(manager, 1, 2, 3, 5);

        // changing the code: unlock first, then the input screen opens in mode 0
        rows(manager).getChildAt(1).performClick();
        // Row 1 starts the lock screen with a plain startActivity, not for a result, and asks for
        // the old code first.
        Activity lock = SettingTest.open(shadowOf(manager).getNextStartedActivity(), GestureCodeLockActivity.class);
        assertEquals(app.getString(R.string.please_input_old_gesture_code), ((TextView) lock.findViewById(R.id.tv_tip_input_sth)).getText().toString());
        pad(lock).input(1, 2, 3);
        assertEquals(app.getString(R.string.at_least_4_points_wrong), tip(lock));
        pad(lock).input(1, 2, 3, 6);
        assertEquals(app.getString(R.string.input_gesture_coed_wrong), tip(lock));
        // A wrong but well-formed code keeps the lock screen open for another try.
        assertFalse(lock.isFinishing());
        pad(lock).input(1, 2, 3, 5);
        assertTrue(lock.isFinishing());
        Intent input = shadowOf(lock).getNextStartedActivity();
        assertEquals(GestureCodeInputActivity.class.getName(), input.getComponent().getClassName());
        // The -1 default means a missing extra fails the check rather than reading as mode 0.
        assertEquals(0, input.getIntExtra(GestureCodeInputActivity.DATA_MODE, -1));

        rows(manager).getChildAt(1).performClick();
        Activity byPassword = SettingTest.open(shadowOf(manager).getNextStartedActivity(), GestureCodeLockActivity.class);
        // This reveals the login password panel as the other way to unlock.
        byPassword.findViewById(R.id.tv_login).performClick();
        assertEquals(View.VISIBLE, byPassword.findViewById(R.id.rl_login).getVisibility());
        EditText password = byPassword.findViewById(R.id.et_login_input);
        password.setText("not-it");
        byPassword.findViewById(R.id.tv_login_click).performClick();
        // The password check answers asynchronously, so this waits for any tip text before
        // comparing it.
        AppTestHelper.waitFor(() -> tip(byPassword).length() > 0);
        assertEquals(app.getString(R.string.input_login_pw_wrong), tip(byPassword));

        password.setText("alice-pass-1");
        byPassword.findViewById(R.id.tv_login_click).performClick();
        // The right password finishes the lock screen and moves on to code input, just as the
        // right gesture does.
        AppTestHelper.waitFor(byPassword::isFinishing);
        assertEquals(GestureCodeInputActivity.class.getName(), shadowOf(byPassword).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void turn_the_gesture_lock_on_and_off() {
        Activity manager = openManager();
        // Before the lock is on, only the switch row is listed.
        assertEquals(1, rows(manager).getAdapter().getCount());
        turnOn(manager, 1, 2, 3, 5);
        assertTrue(AgreementSettings.getInstance().isCodeLockEnabled(app));
        assertEquals(2, rows(manager).getAdapter().getCount());

        // off: unlock first
        ShadowActivity.IntentForResult unlock = tapForResult(manager, 0);
        // With the lock on, the switch row starts the lock screen for a result, with
        // ACTION_CLOSE_SWITCH set to 1.
        assertEquals(1, unlock.intent.getIntExtra(GestureCodeLockActivity.ACTION_CLOSE_SWITCH, -1));
        Activity lock = SettingTest.open(unlock.intent, GestureCodeLockActivity.class);
        pad(lock).input(1, 2, 3, 5);
        // Only after the result reaches the manager are the flag and the row count checked, both
        // back to their off state.
        returnResult(manager, unlock, lock);
        assertFalse(AgreementSettings.getInstance().isCodeLockEnabled(app));
        assertEquals(1, rows(manager).getAdapter().getCount());
    }
}
