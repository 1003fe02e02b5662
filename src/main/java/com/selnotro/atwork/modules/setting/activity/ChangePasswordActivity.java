package com.selnotro.atwork.modules.setting.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.selnotro.atwork.modules.setting.account.ChangePasswordFragment;
import com.selnotro.atwork.support.SingleFragmentActivity;

/**
 * Changes the login password: DEFAULT from the settings, INIT_CHANGE as a first-login step with
 * the old password handed on from the login.
 */
public class ChangePasswordActivity extends SingleFragmentActivity {

    public enum Mode {
        DEFAULT, INIT_CHANGE
    }

    public static Intent getIntent(Context context, Mode mode, String oldPassword, boolean userLoginBefore) {
        return new Intent(context, ChangePasswordActivity.class)
                .putExtra("DATA_MODE", mode)
                .putExtra("DATA_OLD_PWD", oldPassword)
                .putExtra("DATA_USER_LOGIN_BEFORE", userLoginBefore);
    }

    {
        // back may ask to log out first; the fragment closes the screen when it should
        mFragmentClosesScreen = true;
    }

    @Override
    protected Fragment createFragment() {
        return new ChangePasswordFragment();
    }
}
