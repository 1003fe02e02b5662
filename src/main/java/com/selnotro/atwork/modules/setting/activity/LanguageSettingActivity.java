package com.selnotro.atwork.modules.setting.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.selnotro.atwork.modules.setting.account.LanguageSettingFragment;
import com.selnotro.atwork.support.SingleFragmentActivity;

/**
 * The app's language (from the settings menu).
 */
public class LanguageSettingActivity extends SingleFragmentActivity {

    public static Intent createIntent(Context context) {
        return new Intent(context, LanguageSettingActivity.class);
    }

    {
        // while a save is pending, back leaves the screen open until the relaunch
        mFragmentClosesScreen = true;
    }

    @Override
    protected Fragment createFragment() {
        return new LanguageSettingFragment();
    }
}
