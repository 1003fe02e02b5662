/*
 * Checks whether a package name appears in the installed-apps list held by AtworkApplication,
 * returning false for an empty list, an empty name or any exception.
 */
package com.selnotro.atwork.utils;

import android.content.Context;
import android.text.TextUtils;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.infrastructure.utils.CollectionUtils;

import java.util.List;

public class AppInstallChecker {

    /**
     * The context argument is not used; the match is an exact string comparison through
     * List.contains.
     */
    public static boolean isAppInstalled(Context context, String pkgName) {
        try {
            List<String> appsPkgName = AtworkApplication.getInstalledApps();
            if (CollectionUtils.isEmpty(appsPkgName) || TextUtils.isEmpty(pkgName)) {
                return false;
            }
            return appsPkgName.contains(pkgName);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }
}
