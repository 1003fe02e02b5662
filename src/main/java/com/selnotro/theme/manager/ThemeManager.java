package com.selnotro.theme.manager;

import android.graphics.drawable.Drawable;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Applies the app's theme to an inflated view tree: views tagged "theme_primary" take the theme's
 * main colour (text colour for text views, background otherwise).
 */
public class ThemeManager {

    public static final String TAG_PRIMARY = "theme_primary";

    private static final ThemeManager sInstance = new ThemeManager();

    public static ThemeManager getInstance() {
        return sInstance;
    }

    public void applyTheme(ViewGroup root) {
        applyTo(root);
    }

    private void applyTo(View view) {
        if (TAG_PRIMARY.equals(view.getTag())) {
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(ThemeColors.getPrimaryColor());
            } else {
                view.setBackgroundColor(ThemeColors.getPrimaryColor());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                applyTo(group.getChildAt(i));
            }
        }
    }

    /** Tints a drawable (e.g. a status button's background) with the colour. */
    public void tintDrawable(Drawable drawable, int color) {
        if (null != drawable) {
            DrawableCompat.setTint(DrawableCompat.wrap(drawable.mutate()), color);
        }
    }
}
