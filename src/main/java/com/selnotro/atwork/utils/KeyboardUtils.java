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

    /** Hides the soft keyboard of the activity's focused view. */
    public static void hideKeyboard(android.app.Activity activity) {
        android.view.View view = activity.getCurrentFocus();
        if (null == view) {
            view = activity.getWindow().getDecorView();
        }
        android.view.inputmethod.InputMethodManager manager = (android.view.inputmethod.InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (null != manager) {
            manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /** The names of the files in the login user's download folder (null when it can't be read). */
    public static String[] listDownloadedFiles(Context context) {
        String userName = com.selnotro.atwork.infrastructure.shared.LoginUserInfo.getInstance().getLoginUserUserName(context);
        return new java.io.File(com.selnotro.atwork.infrastructure.utils.FileConfigHelper.getInstance().getUserDownloadPath(userName)).list();
    }

    /** Tells the user which permission was refused. */
    public static void showPermissionDenied(Context context, String permission) {
        ToastUtil.showToast(context.getString(R.string.permission_denied_tip, permission));
    }
}
