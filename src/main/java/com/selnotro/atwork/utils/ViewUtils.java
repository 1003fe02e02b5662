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

    /** The view's height, measured first when it was not laid out yet. */
    public static int getViewHeight(View view) {
        if (0 == view.getHeight()) {
            view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            return view.getMeasuredHeight();
        }
        return view.getHeight();
    }
}
