package com.selnotro.atwork.infrastructure.utils;

import android.os.Build;

/** Tells the phone maker's system apart by Build.MANUFACTURER. */
public class RomUtil {

    public static boolean isMIUI() {
        return "Xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static boolean isEMUI() {
        return "HUAWEI".equalsIgnoreCase(Build.MANUFACTURER);
    }

    /** Systems before Android 6 that still offer dark status bar text (Flyme). */
    public static boolean isDarkStatusBarSupportedRom() {
        return "Meizu".equalsIgnoreCase(Build.MANUFACTURER);
    }
}
