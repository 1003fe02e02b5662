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

    /** The theme's main colour, e.g. a selected tab's text. */
    public static int getPrimaryColor() {
        return Color.parseColor("#1A98FF");
    }

    /** The colour of secondary text, e.g. an unselected tab's text. */
    public static int getSecondaryTextColor() {
        return Color.parseColor("#999999");
    }
}
