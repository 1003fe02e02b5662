package com.selnotro.atwork.utils;

import android.view.View;

/**
 * The line under an input: highlighted while the input has focus.
 */
public class LineUtils {

    public static void setLineActive(View line, boolean active) {
        if (null != line) {
            line.setActivated(active);
        }
    }
}
