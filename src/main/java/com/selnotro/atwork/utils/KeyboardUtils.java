package com.selnotro.atwork.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.selnotro.atwork.R;

public class KeyboardUtils {

    /** Tells the user which permission was refused. */
    public static void showPermissionDenied(Context context, String permission) {
        ToastUtil.showToast(context.getString(R.string.permission_denied_tip, permission));
    }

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

    // copied from wt-14

    /** The dialog asking to grant a permission in the system settings; callers set the message. */
    public static com.selnotro.atwork.component.alertdialog.AtworkAlertDialog createPermissionDialog(Context context, String permission) {
        com.selnotro.atwork.component.alertdialog.AtworkAlertDialog dialog = new com.selnotro.atwork.component.alertdialog.AtworkAlertDialog(context, com.selnotro.atwork.component.alertdialog.AtworkAlertDialog.Type.SIMPLE);
        dialog.setPositiveText(com.selnotro.atwork.R.string.go_to_settings);
        return dialog;
    }

    // me tab (wt-10)

    /** The about row shows no notice when the build hides its version. */
    public static boolean shouldHideAbout(Context context) {
        return com.selnotro.atwork.infrastructure.support.AppConfig.hideVersion;
    }
}
