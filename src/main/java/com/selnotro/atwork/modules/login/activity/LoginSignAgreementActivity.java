package com.selnotro.atwork.modules.login.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.selnotro.atwork.infrastructure.shared.AgreementSettings;
import com.selnotro.atwork.modules.login.flow.LoginResultHandler;
import com.selnotro.atwork.modules.login.fragment.LoginSignAgreementFragment;
import com.selnotro.atwork.support.SingleFragmentActivity;

/**
 * The user agreement to sign before using the app. Opened by the login flow for a user who has
 * not signed it; once signed, the login's next step follows.
 */
public class LoginSignAgreementActivity extends SingleFragmentActivity {

    private static final String DATA_AFTER_LOGIN = "DATA_AFTER_LOGIN";
    private static final String DATA_FIRST_LOGIN = "DATA_FIRST_LOGIN";
    private static final String DATA_LOGGED_BEFORE = "DATA_LOGGED_BEFORE";
    private static final String DATA_PASSWORD = "DATA_PASSWORD";

    /** The agreement page has been shown in this run. */
    public static boolean sAgreementPageShown = false;

    public static Intent getIntent(Context context) {
        return new Intent(context, LoginSignAgreementActivity.class);
    }

    /** After a login: signing goes on with LoginResultHandler.navigateAfterLogin and these values. */
    public static Intent getIntent(Context context, boolean isFirstLogin, boolean loggedBefore, String password) {
        return getIntent(context).putExtra(DATA_AFTER_LOGIN, true).putExtra(DATA_FIRST_LOGIN, isFirstLogin)
                .putExtra(DATA_LOGGED_BEFORE, loggedBefore).putExtra(DATA_PASSWORD, password);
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

    /** The fragment closes the screen once signed: a login waiting for it goes on to its next step. */
    @Override
    public void finish() {
        Intent intent = getIntent();
        if (intent.getBooleanExtra(DATA_AFTER_LOGIN, false) && AgreementSettings.getInstance().isAgreementSigned(this)) {
            intent.removeExtra(DATA_AFTER_LOGIN);
            // the next step closes this screen
            LoginResultHandler.navigateAfterLogin(this, intent.getBooleanExtra(DATA_FIRST_LOGIN, false),
                    intent.getBooleanExtra(DATA_LOGGED_BEFORE, false), intent.getStringExtra(DATA_PASSWORD));
            return;
        }
        super.finish();
    }
}
