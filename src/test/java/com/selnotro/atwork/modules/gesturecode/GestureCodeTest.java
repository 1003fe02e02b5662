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
import com.takwolf.android.lock9.Lock9View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A9-A11: setting, using and managing the gesture lock.
 */
@RunWith(RobolectricTestRunner.class)
public class GestureCodeTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AppTestHelper.startServer();
    }

    private static Activity open(Class<? extends Activity> type, Intent intent) {
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        AppTestHelper.idle();
        return activity;
    }

    private static Lock9View pad(Activity activity) {
        return activity.findViewById(R.id.lock_9_view);
    }

    private String tip(Activity activity) {
        return ((TextView) activity.findViewById(R.id.tv_result_tip)).getText().toString();
    }

    @Test
    public void a9_set_a_gesture_by_drawing_it_twice() {
        AppTestHelper.loginAs(app, "alice", "alice-pass-1");
        Activity activity = open(GestureCodeInputActivity.class, GestureCodeInputActivity.getIntent(app, 0));
        assertEquals(View.GONE, activity.findViewById(R.id.title_bar_common_right_text).getVisibility());

        pad(activity).input(1, 2, 3);
        assertEquals(app.getString(R.string.at_least_4_points_wrong), tip(activity));
        pad(activity).input(1, 2, 3, 5);
        assertEquals(app.getString(R.string.please_input_gesture_code_again), tip(activity));
        pad(activity).input(1, 2, 3, 6);
        assertEquals(app.getString(R.string.please_input_gesture_code_right), tip(activity));
        assertEquals("", AgreementSettings.getInstance().getGestureCode(app));

        pad(activity).input(1, 2, 3, 5);
        pad(activity).input(1, 2, 3, 5);
        assertEquals("1235", AgreementSettings.getInstance().getGestureCode(app));
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void a9_login_gesture_step_sets_the_lock_or_skips_to_main() {
        AppTestHelper.loginAs(app, "alice", "alice-pass-1");
        Activity step = open(GestureCodeInputActivity.class, GestureCodeInputActivity.getIntent(app, 2));
        pad(step).input(7, 8, 9, 6);
        pad(step).input(7, 8, 9, 6);
        assertTrue(AgreementSettings.getInstance().isCodeLockEnabled(app));
        assertEquals(MainActivity.class.getName(), shadowOf(step).getNextStartedActivity().getComponent().getClassName());

        // the domain lets a first login skip (seeded first_login_setting ENABLED)
        Activity skipped = open(GestureCodeInputActivity.class, GestureCodeInputActivity.getIntent(app, 2));
        TextView skip = skipped.findViewById(R.id.title_bar_common_right_text);
        assertEquals(app.getString(R.string.over_jump), skip.getText().toString());
        skip.performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(skipped).getNextStartedActivity().getComponent().getClassName());
        assertTrue(skipped.isFinishing());
    }

    @Test
    public void a10_unlock_with_the_gesture_or_the_login_password() {
        AppTestHelper.loginWithScreen("alice", "alice-pass-1");
        AgreementSettings.getInstance().saveGestureCode(app, "1235");

        Activity lock = open(GestureCodeLockActivity.class, GestureCodeLockActivity.getIntent(app, null, 0));
        pad(lock).input(1, 2, 3);
        assertEquals(app.getString(R.string.at_least_4_points_wrong), tip(lock));
        pad(lock).input(1, 2, 3, 6);
        assertEquals(app.getString(R.string.input_gesture_coed_wrong), tip(lock));
        assertFalse(lock.isFinishing());
        pad(lock).input(1, 2, 3, 5);
        assertTrue(lock.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(lock).getResultCode());

        // changing the code: unlock first, then the input screen opens in mode 0
        Activity change = open(GestureCodeLockActivity.class, GestureCodeLockActivity.getIntent(app, GestureCodeInputActivity.class, 0));
        assertEquals(app.getString(R.string.please_input_old_gesture_code), ((TextView) change.findViewById(R.id.tv_tip_input_sth)).getText().toString());
        pad(change).input(1, 2, 3, 5);
        Intent input = shadowOf(change).getNextStartedActivity();
        assertEquals(GestureCodeInputActivity.class.getName(), input.getComponent().getClassName());
        assertEquals(0, input.getIntExtra(GestureCodeInputActivity.DATA_MODE, -1));

        Activity byPassword = open(GestureCodeLockActivity.class, GestureCodeLockActivity.getIntent(app, null, 0));
        byPassword.findViewById(R.id.tv_login).performClick();
        assertEquals(View.VISIBLE, byPassword.findViewById(R.id.rl_login).getVisibility());
        EditText password = byPassword.findViewById(R.id.et_login_input);
        password.setText("not-it");
        byPassword.findViewById(R.id.tv_login_click).performClick();
        AppTestHelper.waitFor(() -> tip(byPassword).length() > 0);
        assertEquals(app.getString(R.string.input_login_pw_wrong), tip(byPassword));

        password.setText("alice-pass-1");
        byPassword.findViewById(R.id.tv_login_click).performClick();
        AppTestHelper.waitFor(byPassword::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(byPassword).getResultCode());
    }

    @Test
    public void a11_turn_the_gesture_lock_on_and_off() {
        AppTestHelper.loginAs(app, "alice", "alice-pass-1");
        Activity manager = open(GestureCodeManagerActivity.class, GestureCodeManagerActivity.createIntent(app));
        ListView list = manager.findViewById(R.id.list);
        assertEquals(1, list.getAdapter().getCount());

        list.getChildAt(0).performClick();
        ShadowActivity.IntentForResult set = shadowOf(manager).getNextStartedActivityForResult();
        assertEquals(GestureCodeInputActivity.class.getName(), set.intent.getComponent().getClassName());
        assertEquals(0, set.intent.getIntExtra(GestureCodeInputActivity.DATA_MODE, -1));
        shadowOf(manager).receiveResult(set.intent, Activity.RESULT_OK, null);
        assertTrue(AgreementSettings.getInstance().isCodeLockEnabled(app));
        assertEquals(2, list.getAdapter().getCount());

        AppTestHelper.idle();
        list.getChildAt(0).performClick();
        ShadowActivity.IntentForResult unlock = shadowOf(manager).getNextStartedActivityForResult();
        assertEquals(GestureCodeLockActivity.class.getName(), unlock.intent.getComponent().getClassName());
        assertEquals(1, unlock.intent.getIntExtra(GestureCodeLockActivity.ACTION_CLOSE_SWITCH, -1));
        shadowOf(manager).receiveResult(unlock.intent, Activity.RESULT_OK, null);
        assertFalse(AgreementSettings.getInstance().isCodeLockEnabled(app));
    }
}
