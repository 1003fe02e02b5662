package com.selnotro.atwork.modules.login.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.selnotro.atwork.modules.login.fragment.LoginSignAgreementFragment;
import com.selnotro.atwork.support.SingleFragmentActivity;

/**
 * The user agreement to sign before using the app.
 */
public class LoginSignAgreementActivity extends SingleFragmentActivity {

    /** The agreement page has been shown in this run. */
    public static boolean sAgreementPageShown = false;

    public static Intent getIntent(Context context) {
        return new Intent(context, LoginSignAgreementActivity.class);
    }

    public static void onAgreementPageShown() {
        sAgreementPageShown = true;
    }

    {
        // back may ask to log out first; the fragment closes the screen when it should
        mFragmentClosesScreen = true;
    }

    @Override
    protected Fragment createFragment() {
        return new LoginSignAgreementFragment();
    }
}
