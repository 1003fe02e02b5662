package com.selnotro.atwork.utils;

import android.content.Context;
import android.util.Log;

/**
 * Records a diagnostic line in the app's log.
 */
public class LogRecorder {

    private static final String TAG = "LogRecorder";

    public static void record(Context context, String text) {
        Log.i(TAG, text);
    }
}
