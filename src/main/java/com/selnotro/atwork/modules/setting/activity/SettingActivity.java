/*
 * Hosts SettingFragment as the single fragment of a SingleFragmentActivity. createIntent returns a
 * bare explicit intent and leaves starting it, and adding any flags, to the caller.
 */
package com.selnotro.atwork.modules.setting.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.selnotro.atwork.modules.setting.account.SettingFragment;
import com.selnotro.atwork.support.SingleFragmentActivity;

/**
 * The settings menu (from the me tab).
 */
public class SettingActivity extends SingleFragmentActivity {

    public static Intent createIntent(Context context) {
        return new Intent(context, SettingActivity.class);
    }

    @Override
    protected Fragment createFragment() {
        return new SettingFragment();
    }
}
