package com.selnotro.atwork.utils;

import android.content.Context;

import com.selnotro.atwork.R;
import com.selnotro.atwork.broadcast.PhoneCallStateReceiver;
import com.selnotro.atwork.component.alertdialog.AtworkAlertDialog;

public class KeyboardUtils {

    /** A phone call (ringing or talking) is going on. */
    public static boolean isHandlingSystemCall() {
        return PhoneCallStateReceiver.inCall;
    }

    /** The dialog asking to grant a permission in the system settings; callers set the message. */
    public static AtworkAlertDialog createPermissionDialog(Context context, String permission) {
        AtworkAlertDialog dialog = new AtworkAlertDialog(context, AtworkAlertDialog.Type.SIMPLE);
        dialog.setPositiveText(R.string.go_to_settings);
        return dialog;
    }
    /** Focuses the view and opens the soft keyboard for it. */
    public static void showKeyboard(android.app.Activity activity, android.view.View view) {
        if (null == activity || null == view) {
            return;
        }
        view.requestFocus();
        android.view.inputmethod.InputMethodManager imm = (android.view.inputmethod.InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, android.view.inputmethod.InputMethodManager.SHOW_IMPLICIT);
    }

    /** Closes the soft keyboard of the activity's focused view. */
    public static void hideKeyboard(android.app.Activity activity) {
        if (null == activity || null == activity.getCurrentFocus()) {
            return;
        }
        hideSoftInput(activity, activity.getCurrentFocus());
    }

    /** Closes the soft keyboard of the view's window (e.g. a dialog's). */
    public static void hideSoftInput(android.app.Activity activity, android.view.View view) {
        if (null == activity || null == view) {
            return;
        }
        android.view.inputmethod.InputMethodManager imm = (android.view.inputmethod.InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
