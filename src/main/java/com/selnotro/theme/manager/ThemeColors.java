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

    /** The theme's colour of a key (c13: the accent of switches and selections); black for an unknown key. */
    public static int getColor(String key) {
        if ("c13".equals(key)) {
            return Color.parseColor("#1A98FF");
        }
        return Color.BLACK;
    }

    /** The theme's main colour. */
    public static int getPrimaryColor() {
        return Color.parseColor("#1A98FF");
    }

    /** The colour of secondary text, e.g. an unselected tab's text. */
    public static int getSecondaryTextColor() {
        return Color.parseColor("#999999");
    }
}
