package com.selnotro.atwork.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Provisional copy by wt-3 of wt-14's KeyboardUtils: only the keyboard members the login screens
 * use (wt-14 keeps its file; these members go at its end).
 */
public class KeyboardUtils {

    // members used by the login and gesture screens (wt-3)

    /** Hides the soft keyboard of the screen's focused view. */
    public static void hide(Activity activity) {
        View focused = activity.getCurrentFocus();
        hideKeyboard(activity, null == focused ? activity.getWindow().getDecorView() : focused);
    }

    public static void hideKeyboard(Activity activity, View view) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (null != imm && null != view) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void showKeyboard(Activity activity, View view) {
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (null != imm) {
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }
}
