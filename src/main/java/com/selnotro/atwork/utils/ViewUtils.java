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
}
