/*
 * A screen whose only content is the fragment from createFragment. newIntent opens it with no
 * extras.
 */
package com.selnotro.atwork.modules.login.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.selnotro.atwork.modules.login.fragment.LoginWithAccountFragment;
import com.selnotro.atwork.support.SingleFragmentActivity;

/**
 * Login as the remembered account: only the password is asked for.
 */
public class LoginWithAccountActivity extends SingleFragmentActivity {

    public static Intent newIntent(Context context) {
        return new Intent(context, LoginWithAccountActivity.class);
    }

    /**
     * Gives the host activity a new LoginWithAccountFragment each time this is called.
     */
    @Override
    protected Fragment createFragment() {
        return new LoginWithAccountFragment();
    }
}
