package com.selnotro.atwork;

import com.selnotro.atwork.infrastructure.BaseApplication;

/**
 * The application named in the manifest.
 */
public class AtworkApplication extends BaseApplication {

    public static AtworkApplication sApp;

    @Override
    public void onCreate() {
        super.onCreate();
        sApp = this;
    }

    /** Package names of the apps installed on the device. */
    public static java.util.List<String> getInstalledApps() {
        java.util.List<String> names = new java.util.ArrayList<>();
        for (android.content.pm.PackageInfo info : baseContext.getPackageManager().getInstalledPackages(0)) {
            names.add(info.packageName);
        }
        return names;
    }
}
