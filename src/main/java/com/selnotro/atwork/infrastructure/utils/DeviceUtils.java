package com.selnotro.atwork.infrastructure.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import com.selnotro.atwork.infrastructure.BaseApplication;

public class DeviceUtils {

    /** A large screen (tablet): texts take the place of icons. */
    public static boolean isTablet(Context context) {
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /** The copyright line shows on phones; a tablet's login screen has no room for it. */
    public static boolean isCopyrightAllowed(Context context) {
        return !isTablet(context);
    }

    public static boolean isDebugMode(Context context) {
        return 0 != (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE);
    }

    /** An internal build: its version name ends with "-internal". */
    public static boolean isInternalBuild(Context context) {
        return AppInfoUtils.getVersionName(context).endsWith("-internal");
    }

    /** A device with little memory (the system says so): images are sent recompressed there. */
    public static boolean isLowEndDevice() {
        ActivityManager am = (ActivityManager) BaseApplication.baseContext.getSystemService(Context.ACTIVITY_SERVICE);
        return null != am && am.isLowRamDevice();
    }
}
