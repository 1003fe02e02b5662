package com.selnotro.atwork.modules.login.activity;

import android.content.Context;
import android.content.Intent;

import com.selnotro.atwork.support.AtworkBaseActivity;

/**
 * Login as the remembered account: only the password is asked for.
 */
public class LoginWithAccountActivity extends AtworkBaseActivity {

    public static Intent newIntent(Context context) {
        return new Intent(context, LoginWithAccountActivity.class);
    }
}
