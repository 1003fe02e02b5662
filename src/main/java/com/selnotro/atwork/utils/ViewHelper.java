package com.selnotro.atwork.utils;

import android.view.View;

/**
 * View helpers.
 */
public class ViewHelper {

    /** Lays the view out and draws it again. */
    public static void refreshView(View view) {
        view.requestLayout();
        view.invalidate();
    }
}
