package com.selnotro.atwork.infrastructure.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

/**
 * Facts about this app and the apps installed beside it.
 */
public class AppInfoUtils {

    /** This app's version name, "" when the package manager can't tell. */
    public static String getVersionName(Context context) {
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return null == name ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /** This app's label. */
    public static String getAppName(Context context) {
        ApplicationInfo info = context.getApplicationInfo();
        return String.valueOf(context.getPackageManager().getApplicationLabel(info));
    }

    /** Asks the system to uninstall the package; the user confirms in the system's dialog. */
    public static void uninstallApp(Context context, String packageName) {
        Intent intent = new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + packageName));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
