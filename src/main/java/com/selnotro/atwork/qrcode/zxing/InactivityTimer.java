package com.selnotro.atwork.qrcode.zxing;

import android.app.Activity;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Closes the scan screen after five minutes without a scan, so the camera doesn't run on.
 */
public class InactivityTimer {

    private static final long INACTIVITY_DELAY_SECONDS = 5 * 60;

    private final ScheduledExecutorService mExecutor = Executors.newSingleThreadScheduledExecutor();

    private final Activity mActivity;

    private ScheduledFuture<?> mFuture;

    public InactivityTimer(Activity activity) {
        mActivity = activity;
        onActivity();
    }

    /** A scan happened: the five minutes start again. */
    public synchronized void onActivity() {
        cancel();
        if (!mExecutor.isShutdown()) {
            mFuture = mExecutor.schedule(() -> mActivity.runOnUiThread(mActivity::finish), INACTIVITY_DELAY_SECONDS, TimeUnit.SECONDS);
        }
    }

    private void cancel() {
        if (null != mFuture) {
            mFuture.cancel(true);
            mFuture = null;
        }
    }

    public synchronized void shutdown() {
        cancel();
        mExecutor.shutdownNow();
    }
}
