package org.apache.cordova;

import android.app.Activity;
import android.support.v4.app.Fragment;

import java.util.concurrent.ExecutorService;

/**
 * Stand-in for Apache Cordova's CordovaInterface as this app's plugins call it (with the app's
 * own getFragment()): what a plugin gets from the screen that hosts it.
 */
public interface CordovaInterface {

    Activity getActivity();

    /** The fragment showing the page, or null when an activity shows it directly. */
    Fragment getFragment();

    ExecutorService getThreadPool();
}
