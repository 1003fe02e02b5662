/*
 * Thin wrappers over android.util.Log; each method passes the message through String.valueOf, so a
 * null message logs as "null" and does not fail.
 */
package com.selnotro.atwork.infrastructure.utils;

import android.util.Log;

/**
 * The app's log.
 */
public class Logger {

    public static void e(String tag, String message) {
        Log.e(tag, String.valueOf(message));
    }

    /**
     * With no tag given, the fixed tag "atwork" is used.
     */
    public static void e(String message) {
        Log.e("atwork", String.valueOf(message));
    }

    public static void e(String tag, String message, Throwable throwable) {
        Log.e(tag, String.valueOf(message), throwable);
    }

    public static void i(String tag, String message) {
        Log.i(tag, String.valueOf(message));
    }

    public static void d(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }
}
