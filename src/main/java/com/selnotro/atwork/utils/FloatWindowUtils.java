package com.selnotro.atwork.utils;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.view.WindowManager;

/**
 * Overlay windows (the new-bing banner): whether the app may draw over other apps, and the window
 * type an overlay takes.
 */
public class FloatWindowUtils {

    public static boolean hasFloatPermission(Context context) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context);
    }

    public static void applyLayoutType(WindowManager.LayoutParams params) {
        params.type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE;
    }
}
