/*
 * Starts the pay password setting screen with an int mode under EXTRA_MODE and a mobile under
 * EXTRA_MOBILE, and hosts SetPayPasswordFragment.
 */
package com.selnotro.atwork.modules.wallet.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.selnotro.atwork.modules.wallet.redenvelope.SetPayPasswordFragment;
import com.selnotro.atwork.support.SingleFragmentActivity;

/**
 * Sets the first pay password for a verified mobile (INIT) or resets it by SMS code
 * (FIND_PASSWORD): SetPayPasswordFragment.
 */
public class WalletForcedSetPayPasswordActivity extends SingleFragmentActivity {

    public static final String EXTRA_MODE = "EXTRA_MODE";
    public static final String EXTRA_MOBILE = "EXTRA_MOBILE";

    /**
     * These values share numbers and the extra key name with WalletBindMobileActivity.Mode, but
     * they are separate constants read by a different screen.
     */
    public static class Mode {
        public static final int INIT = 1;
        public static final int FIND_PASSWORD = 2;
    }

    public static Intent getStartIntent(Context context, int mode, String mobile) {
        Intent intent = new Intent(context, WalletForcedSetPayPasswordActivity.class);
        intent.putExtra(EXTRA_MODE, mode);
        // The mobile is stored as given, null included; nothing here checks it against the mode.
        intent.putExtra(EXTRA_MOBILE, mobile);
        return intent;
    }

    @Override
    protected Fragment createFragment() {
        return new SetPayPasswordFragment();
    }
}
