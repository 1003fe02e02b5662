package org.apache.cordova;

import android.app.Activity;
import android.support.v4.app.Fragment;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for Apache Cordova's CordovaInterfaceImpl: the host screen's side of CordovaInterface.
 */
public class CordovaInterfaceImpl implements CordovaInterface {

    /**
     * One pool is shared by every instance, whereas Cordova creates a cached pool per instance.
     */
    private static final ExecutorService sThreadPool = Executors.newCachedThreadPool();

    private final Activity mActivity;
    private final Fragment mFragment;

    public CordovaInterfaceImpl(Activity activity, Fragment fragment) {
        mActivity = activity;
        mFragment = fragment;
    }

    @Override
    public Activity getActivity() {
        return mActivity;
    }

    @Override
    public Fragment getFragment() {
        return mFragment;
    }

    @Override
    public ExecutorService getThreadPool() {
        return sThreadPool;
    }
}
