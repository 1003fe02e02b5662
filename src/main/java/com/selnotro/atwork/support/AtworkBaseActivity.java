package com.selnotro.atwork.support;

import android.support.v4.app.Fragment;

import java.util.List;

/**
 * A screen that hosts fragments: back presses go to the shown BaseFragment first.
 */
public class AtworkBaseActivity extends BaseActivity {

    @Override
    public void onBackPressed() {
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        for (Fragment fragment : fragments) {
            if (fragment instanceof BaseFragment && fragment.isVisible() && (((BaseFragment) fragment).onBackPressed() || mFragmentClosesScreen)) {
                return;
            }
        }
        super.onBackPressed();
    }

    /** The shown fragment closes the screen itself on back (after asking, where it asks). */
    protected boolean mFragmentClosesScreen = false;
}
