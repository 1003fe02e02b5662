/*
 * Starts the pay password change screen and hosts ChangePayPasswordFragment; the intent carries no
 * extras.
 */
package com.selnotro.atwork.modules.wallet.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.selnotro.atwork.modules.wallet.redenvelope.ChangePayPasswordFragment;
import com.selnotro.atwork.support.SingleFragmentActivity;

/**
 * Changes the pay password: ChangePayPasswordFragment.
 */
public class WalletModifyPayPasswordActivity extends SingleFragmentActivity {

    public static Intent getStartIntent(Context context) {
        return new Intent(context, WalletModifyPayPasswordActivity.class);
    }

    @Override
    protected Fragment createFragment() {
        return new ChangePayPasswordFragment();
    }
}
