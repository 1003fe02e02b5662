package com.selnotro.atwork.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.View;
import com.selnotro.atwork.R;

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
    public static Drawable getDrawableByName(Context context, String name, int size) {
        Resources res = context.getResources();
        int id = res.getIdentifier(name, "drawable", context.getPackageName());
        if (0 == id) {
            id = res.getIdentifier(name, "mipmap", context.getPackageName());
        }
        if (0 == id) {
            return null;
        }
        Drawable drawable = ContextCompat.getDrawable(context, id);
        if (null != drawable) {
            drawable.setBounds(0, 0, size, size);
        }
        return drawable;
    }

    /** Gives a bing bubble its outlined background. */
    public static void updateBubbleStyle(View bubble) {
        bubble.setBackgroundResource(R.drawable.bg_bing_bubble_right);
    }
}
