package com.selnotro.atwork.infrastructure.utils.platform;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * What the phone the app runs on can show.
 */
public class PlatformUtils {

    /** The app's own version can be read on this phone (so it can be shown). */
    public static boolean isSupported(Context context) {
        try {
            return null != context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
