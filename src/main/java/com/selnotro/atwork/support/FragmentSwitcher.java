package com.selnotro.atwork.support;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

/**
 * Shows one fragment at a time in a container of an activity.
 */
public class FragmentSwitcher {

    private final FragmentActivity mActivity;

    private final int mContainerId;

    public FragmentSwitcher(FragmentActivity activity, int containerId) {
        mActivity = activity;
        mContainerId = containerId;
    }

    /** Puts the fragment in the container (now), in place of what was there. */
    public void addFragment(Fragment fragment, String tag) {
        mActivity.getSupportFragmentManager().beginTransaction().replace(mContainerId, fragment, tag).commitNow();
    }
}
