/*
 * Starts the mobile binding screen with an int mode under EXTRA_MODE, and hosts
 * BindMobileFragment.
 */
package com.selnotro.atwork.modules.wallet.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.selnotro.atwork.modules.wallet.redenvelope.BindMobileFragment;
import com.selnotro.atwork.support.SingleFragmentActivity;

/**
 * Binds the wallet's mobile (INIT) or changes it (MODIFY): BindMobileFragment.
 */
public class WalletBindMobileActivity extends SingleFragmentActivity {

    public static final String EXTRA_MODE = "EXTRA_MODE";

    /**
     * Plain int constants stand in for an enum, so the mode travels as an int extra.
     * MyWalletActivity picks MODIFY when the wallet is bound and INIT otherwise.
     */
    public static class Mode {
        public static final int INIT = 1;
        public static final int MODIFY = 2;
    }

    public static Intent getStartIntent(Context context, int mode) {
        Intent intent = new Intent(context, WalletBindMobileActivity.class);
        // The mode is not checked, so any int is stored as given.
        intent.putExtra(EXTRA_MODE, mode);
        return intent;
    }

    @Override
    protected Fragment createFragment() {
        return new BindMobileFragment();
    }
}
