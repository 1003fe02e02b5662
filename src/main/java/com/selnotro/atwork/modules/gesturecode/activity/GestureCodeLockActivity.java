package com.selnotro.atwork.modules.gesturecode.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.selnotro.atwork.modules.gesturecode.fragment.GestureCodeLockFragment;
import com.selnotro.atwork.support.SingleFragmentActivity;

/**
 * Unlocks with the gesture code or the login password; then opens routeClass, or returns
 * RESULT_OK when it is null. closeSwitch 1: opened to turn the lock off.
 */
public class GestureCodeLockActivity extends SingleFragmentActivity {

    public static final String ACTION_ROUTE_CLASS = "action_route_class";
    public static final String ACTION_CLOSE_SWITCH = "action_close_switch";

    public static Intent getIntent(Context context, Class<?> routeClass, int closeSwitch) {
        return new Intent(context, GestureCodeLockActivity.class)
                .putExtra(ACTION_ROUTE_CLASS, routeClass)
                .putExtra(ACTION_CLOSE_SWITCH, closeSwitch);
    }

    @Override
    protected Fragment createFragment() {
        return new GestureCodeLockFragment();
    }
}
