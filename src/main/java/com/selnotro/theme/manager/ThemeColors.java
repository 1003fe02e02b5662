package com.selnotro.theme.manager;

import android.graphics.Color;

/**
 * The colours of the app's theme.
 */
public class ThemeColors {

    /** The colour of main text, e.g. a chat bubble's text. */
    public static int getPrimaryTextColor() {
        return Color.parseColor("#333333");
    }

    /** The theme's main colour, e.g. the selected row's text. */
    public static int getPrimaryColor() {
        return Color.parseColor("#1A98FF");
    }
}
