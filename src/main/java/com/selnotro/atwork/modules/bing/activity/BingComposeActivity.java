/*
 * Opens the compose screen by hosting BingComposeFragment as its only fragment. The caller's
 * BingSourceInfo travels in the intent under DATA_BING_SOURCE_INFO, and this activity reads no
 * extras itself.
 */
package com.selnotro.atwork.modules.bing.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.selnotro.atwork.infrastructure.model.bing.BingSourceInfo;
import com.selnotro.atwork.modules.bing.fragment.BingComposeFragment;
import com.selnotro.atwork.support.SingleFragmentActivity;

/**
 * Composes and sends a new bing (BingComposeFragment).
 */
public class BingComposeActivity extends SingleFragmentActivity {

    /**
     * The source info goes through Intent.putExtra, so its type must be one an Intent can carry.
     */
    public static Intent newIntent(Context context, BingSourceInfo sourceInfo) {
        return new Intent(context, BingComposeActivity.class).putExtra("DATA_BING_SOURCE_INFO", sourceInfo);
    }

    @Override
    protected Fragment createFragment() {
        return new BingComposeFragment();
    }
}
