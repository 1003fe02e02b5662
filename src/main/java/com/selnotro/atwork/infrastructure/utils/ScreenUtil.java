/*
 * Reads the screen's pixel width and height from the display metrics of the context's resources,
 * so each call reflects that context's current configuration.
 */
package com.selnotro.atwork.infrastructure.utils;

import android.content.Context;

/**
 * The screen's size in px.
 */
public class ScreenUtil {

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
