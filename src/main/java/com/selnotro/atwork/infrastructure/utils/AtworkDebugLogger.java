/*
 * Passes the tag and message straight to Android's Log at error or debug level.
 */
package com.selnotro.atwork.infrastructure.utils;

import android.util.Log;

public class AtworkDebugLogger {

    public static void e(String tag, String message) {
        Log.e(tag, message);
    }

    public static void d(String tag, String message) {
        Log.d(tag, message);
    }
}
