package com.selnotro.atwork.modules.login.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.selnotro.atwork.modules.login.fragment.LoginFragment;
import com.selnotro.atwork.support.SingleFragmentActivity;

/**
 * The username + password login screen.
 */
public class LoginActivity extends SingleFragmentActivity {

    public static final String ACCOUNT_SWITCH = "ACCOUNT_SWITCH";

    /** accountSwitch: opened from the account login screen; back returns there. */
    public static Intent newIntent(Context context, boolean accountSwitch) {
        return new Intent(context, LoginActivity.class).putExtra(ACCOUNT_SWITCH, accountSwitch);
    }

    @Override
    protected Fragment createFragment() {
        return new LoginFragment();
    }
}
