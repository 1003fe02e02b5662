/*
 * Starts the about screen; SingleFragmentActivity shows the AboutFragment that createFragment
 * returns.
 */
package com.selnotro.atwork.modules.aboutatwork.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.selnotro.atwork.modules.aboutatwork.fragment.AboutFragment;
import com.selnotro.atwork.support.SingleFragmentActivity;

/**
 * Host of AboutFragment, opened by the me tab's about row.
 */
public class AboutActivity extends SingleFragmentActivity {

    public static Intent getIntent(Context context) {
        // No extras: the fragment needs nothing from the intent.
        return new Intent(context, AboutActivity.class);
    }

    @Override
    protected Fragment createFragment() {
        // A fresh fragment each time the host asks for one.
        return new AboutFragment();
    }
}
