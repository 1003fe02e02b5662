package com.selnotro.atwork.infrastructure.utils.statusbar;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

/**
 * Status bar colour and text shade of a window.
 */
public class StatusBarUtil {

    /** Dark status bar text needs Android 6. */
    public static boolean isDarkFontSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /** @return whether the shade took effect */
    public static boolean setStatusBarDarkFont(Activity activity, boolean dark) {
        return setWindowStatusBarDarkFont(activity.getWindow(), dark);
    }

    /** @return whether the shade took effect */
    public static boolean setWindowStatusBarDarkFont(Window window, boolean dark) {
        if (!isDarkFontSupported()) {
            return false;
        }
        View decorView = window.getDecorView();
        int flags = decorView.getSystemUiVisibility();
        flags = dark ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        decorView.setSystemUiVisibility(flags);
        return true;
    }

    public static void setStatusBarColor(Activity activity, int color) {
        paint(activity.getWindow(), color);
    }

    /** For a window whose content starts at topLayout. */
    public static void setWindowStatusBarColor(ViewGroup topLayout, Window window, int color) {
        paint(window, color);
    }

    /** The colour darkened by alpha (0 to 255), as a translucent black over it would show. */
    public static void setStatusBarColorWithAlpha(Activity activity, int color, int alpha) {
        float a = 1 - alpha / 255f;
        int red = (int) (Color.red(color) * a + 0.5);
        int green = (int) (Color.green(color) * a + 0.5);
        int blue = (int) (Color.blue(color) * a + 0.5);
        paint(activity.getWindow(), Color.rgb(red, green, blue));
    }

    /** Lets the content draw under a transparent status bar. */
    public static void setStatusBarTranslucent(Activity activity) {
        Window window = activity.getWindow();
        View decorView = window.getDecorView();
        decorView.setSystemUiVisibility(decorView.getSystemUiVisibility()
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        paint(window, Color.TRANSPARENT);
    }

    private static void paint(Window window, int color) {
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);
    }

    /** For a dialog window whose content starts at topLayout (a full-screen overlay). */
    public static void setColorForDialog(ViewGroup topLayout, Window window, int color) {
        paint(window, color);
    }

    /** Lets a (dialog) window's content draw under a transparent status bar. */
    public static void translucentStatusBar(Window window) {
        View decorView = window.getDecorView();
        decorView.setSystemUiVisibility(decorView.getSystemUiVisibility()
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        paint(window, Color.TRANSPARENT);
    }
}
