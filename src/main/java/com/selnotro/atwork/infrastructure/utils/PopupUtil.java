package com.selnotro.atwork.infrastructure.utils;

import android.view.View;
import android.widget.PopupWindow;

/**
 * Shows pop-up windows.
 */
public class PopupUtil {

    /** Shows the window below the anchor, shifted by x/y, aligned by gravity. */
    public static void showAsDropDown(PopupWindow popupWindow, View anchor, int x, int y, int gravity) {
        popupWindow.showAsDropDown(anchor, x, y, gravity);
    }
}
