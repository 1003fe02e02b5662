/*
 * Hosts EmailRemindFragment as the only content of a SingleFragmentActivity. start opens it from
 * the given activity with an explicit intent that carries no extras for the fragment.
 */
package com.selnotro.atwork.modules.setting.activity;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.selnotro.atwork.modules.setting.account.EmailRemindFragment;
import com.selnotro.atwork.support.SingleFragmentActivity;

/**
 * New-mail notice settings (from the e-mail settings).
 */
public class EmailRemindActivity extends SingleFragmentActivity {

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, EmailRemindActivity.class));
    }

    @Override
    protected Fragment createFragment() {
        return new EmailRemindFragment();
    }
}
