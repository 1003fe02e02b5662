package com.selnotro.atwork.utils;

import android.content.Context;

import com.selnotro.atwork.R;

public class KeyboardUtils {

    /** Tells the user which permission was refused. */
    public static void showPermissionDenied(Context context, String permission) {
        ToastUtil.showToast(context.getString(R.string.permission_denied_tip, permission));
    }
}
