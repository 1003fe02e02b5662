package com.selnotro.atwork.infrastructure.utils;

import android.content.Context;
import android.content.res.Resources;

/**
 * dp/px conversions. density is the screen's, read when the class loads.
 */
public class DensityUtil {

    public static float density = Resources.getSystem().getDisplayMetrics().density;

    public static int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int px2dip(Context context, float px) {
        return (int) (px / context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int spToPx(Context context, float sp) {
        return (int) (sp * context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
    }

    /** One dp in px (the indent step of tree rows). */
    public static int dpUnit = (int) (density + 0.5f);

    /** A dimension resource in dp. */
    public static int getDimenDip(Context context, int dimenResId) {
        return px2dip(context, context.getResources().getDimension(dimenResId));
    }
}
