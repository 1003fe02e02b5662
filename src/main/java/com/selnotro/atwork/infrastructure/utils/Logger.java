package com.selnotro.atwork.infrastructure.utils;

import android.util.Log;

public class Logger {

    private static final String TAG = "atwork";

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg, Throwable throwable) {
        Log.e(tag, String.valueOf(msg), throwable);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }
}
