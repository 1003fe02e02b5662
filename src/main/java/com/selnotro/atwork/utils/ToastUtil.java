/*
 * Shows short toasts on the application context. Resource ids, with or without format arguments,
 * become text first, and every overload ends in showToast(String).
 */
package com.selnotro.atwork.utils;

import android.text.TextUtils;
import android.widget.Toast;

import com.selnotro.atwork.AtworkApplication;

public class ToastUtil {

    public static void showToast(int resId) {
        showToast(AtworkApplication.getResourceString(resId));
    }

    public static void showToast(String text) {
        // Null or empty text shows nothing.
        if (TextUtils.isEmpty(text)) {
            return;
        }
        // Posted to the main thread, so callers on any thread can show a toast.
        AtworkApplication.runOnMainThread(() -> Toast.makeText(AtworkApplication.baseContext, text, Toast.LENGTH_SHORT).show());
    }

    public static void showToast(int resId, Object... formatArgs) {
        showToast(AtworkApplication.getResourceString(resId, formatArgs));
    }

    /** A failure told by a toast. */
    public static void showErrorToast(String text) {
        showToast(text);
    }
}
