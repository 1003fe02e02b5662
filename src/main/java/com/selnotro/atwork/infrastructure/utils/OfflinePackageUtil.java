package com.selnotro.atwork.infrastructure.utils;

import android.content.Context;

import com.selnotro.atwork.infrastructure.model.app.LightApp;

import java.io.File;

/**
 * Where a light app's offline package is kept: one file per app under the app's files folder.
 */
public class OfflinePackageUtil {

    public static String getOfflinePackagePath(Context context, LightApp lightApp) {
        return new File(new File(context.getFilesDir(), "offline"), lightApp.mAppId + ".zip").getPath();
    }
}
