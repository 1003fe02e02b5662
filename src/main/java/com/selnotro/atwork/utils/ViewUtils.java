package com.selnotro.atwork.utils;

import android.view.View;

/**
 * Small view helpers.
 */
public class ViewUtils {

    /** VISIBLE or GONE. */
    public static void setVisible(View view, boolean visible) {
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public static void setElevation(View view, float elevation) {
        android.support.v4.view.ViewCompat.setElevation(view, elevation);
    }

    /** The view's height, measured first when it was not laid out yet. */
    public static int getViewHeight(View view) {
        if (0 == view.getHeight()) {
            view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            return view.getMeasuredHeight();
        }
        return view.getHeight();
    }
}
