/*
 * Hosts EmailBackgroundSyncFragment as the single fragment of a SingleFragmentActivity. start
 * launches it directly from the given activity with an explicit intent that carries no extras, so
 * the screen depends on no data from its caller.
 */
package com.selnotro.atwork.modules.setting.activity;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.selnotro.atwork.modules.setting.account.EmailBackgroundSyncFragment;
import com.selnotro.atwork.support.SingleFragmentActivity;

/**
 * Background mail sync settings (from the e-mail settings).
 */
public class EmailSyncSettingActivity extends SingleFragmentActivity {

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, EmailSyncSettingActivity.class));
    }

    @Override
    protected Fragment createFragment() {
        return new EmailBackgroundSyncFragment();
    }
}
