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
}
