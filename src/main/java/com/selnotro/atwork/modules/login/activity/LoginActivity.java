package com.selnotro.atwork.modules.login.activity;

import android.content.Context;
import android.content.Intent;

import com.selnotro.atwork.support.AtworkBaseActivity;

/**
 * The username + password login screen.
 */
public class LoginActivity extends AtworkBaseActivity {

    public static final String ACCOUNT_SWITCH = "ACCOUNT_SWITCH";

    public static Intent newIntent(Context context, boolean accountSwitch) {
        return new Intent(context, LoginActivity.class).putExtra(ACCOUNT_SWITCH, accountSwitch);
    }
}
