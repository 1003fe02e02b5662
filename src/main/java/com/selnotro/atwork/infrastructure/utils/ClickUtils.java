package com.selnotro.atwork.infrastructure.utils;

import android.os.SystemClock;

public class ClickUtils {

    private static long sLastClickTime;

    /** True when the previous click came less than interval ms ago (a double tap); remembers this one otherwise. */
    public static synchronized boolean isFastClick(int interval) {
        long now = SystemClock.uptimeMillis();
        if (0 != sLastClickTime && now >= sLastClickTime && now - sLastClickTime < interval) {
            return true;
        }
        sLastClickTime = now;
        return false;
    }
}
