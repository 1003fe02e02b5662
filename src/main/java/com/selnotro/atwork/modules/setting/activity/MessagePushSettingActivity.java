/*
 * Hosts MessagePushSettingFragment as the single fragment of a SingleFragmentActivity.
 * createIntent returns the explicit intent without starting it and without extras, so the caller
 * decides how and when the screen opens.
 */
package com.selnotro.atwork.modules.setting.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.selnotro.atwork.modules.setting.account.MessagePushSettingFragment;
import com.selnotro.atwork.support.SingleFragmentActivity;

/**
 * Message push settings (from the settings menu).
 */
public class MessagePushSettingActivity extends SingleFragmentActivity {

    public static Intent createIntent(Context context) {
        return new Intent(context, MessagePushSettingActivity.class);
    }

    @Override
    protected Fragment createFragment() {
        return new MessagePushSettingFragment();
    }
}
