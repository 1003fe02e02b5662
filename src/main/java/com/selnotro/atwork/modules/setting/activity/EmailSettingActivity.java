/*
 * Hosts EmailSettingFragment as the single fragment of a SingleFragmentActivity. createIntent only
 * builds the explicit intent and does not start it, so the caller starts it or adds flags and
 * extras first.
 */
package com.selnotro.atwork.modules.setting.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.selnotro.atwork.modules.setting.account.EmailSettingFragment;
import com.selnotro.atwork.support.SingleFragmentActivity;

/**
 * The e-mail settings menu (from the me tab).
 */
public class EmailSettingActivity extends SingleFragmentActivity {

    public static Intent createIntent(Context context) {
        return new Intent(context, EmailSettingActivity.class);
    }

    @Override
    protected Fragment createFragment() {
        return new EmailSettingFragment();
    }
}
