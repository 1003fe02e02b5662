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

    /**
     * The app's drawable (drawable or mipmap) of that name sized to size x size px, or null when
     * the app has none (e.g. a theme's replacement icon).
     */
    public static android.graphics.drawable.Drawable getDrawableByName(android.content.Context context, String name, int size) {
        android.content.res.Resources res = context.getResources();
        int id = res.getIdentifier(name, "drawable", context.getPackageName());
        if (0 == id) {
            id = res.getIdentifier(name, "mipmap", context.getPackageName());
        }
        if (0 == id) {
            return null;
        }
        android.graphics.drawable.Drawable drawable = android.support.v4.content.ContextCompat.getDrawable(context, id);
        if (null != drawable) {
            drawable.setBounds(0, 0, size, size);
        }
        return drawable;
    }

    /** Gives a bing bubble its outlined background. */
    public static void updateBubbleStyle(View bubble) {
        bubble.setBackgroundResource(com.selnotro.atwork.R.drawable.bg_bing_bubble_right);
    }
}
