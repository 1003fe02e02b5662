package com.selnotro.atwork.utils;

import android.content.Context;

import com.selnotro.atwork.R;

/**
 * Where on the phone a permission is granted, for the permission dialogs.
 */
public class PermissionTipUtil {

    public static String getPermissionTips(Context context) {
        return context.getString(R.string.permission_settings_path, context.getString(R.string.app_name));
    }
}
