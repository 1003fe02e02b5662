package com.selnotro.atwork.infrastructure;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Handler;
import android.os.Looper;

import com.selnotro.atwork.infrastructure.beeworks.BeeWorks;
import com.selnotro.atwork.infrastructure.model.domain.DomainSettings;
import com.selnotro.atwork.infrastructure.support.AppConfig;
import com.selnotro.atwork.manager.DomainManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the application context for code that has none at hand, and reads the app's settings.
 */
public class BaseApplication extends Application {

    public static Context baseContext;

    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate() {
        super.onCreate();
        baseContext = getApplicationContext();
        AppConfig.init(baseContext);
        BeeWorks.getInstance().init(baseContext);
    }

    /** The string; formatted only when arguments are given (without them a format string comes back as it is). */
    public static String getResourceString(int resId, Object... formatArgs) {
        return 0 == formatArgs.length ? baseContext.getString(resId) : baseContext.getString(resId, formatArgs);
    }

    public static void runOnMainThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            sMainHandler.post(runnable);
        }
    }

    /** The domain settings loaded last, or null before any were loaded. */
    public static DomainSettings getDomainSetting() {
        return DomainManager.getInstance().getDomainSettings();
    }

    /** Package names of the apps installed on the phone. */
    public static List<String> getInstalledApps() {
        List<String> packageNames = new ArrayList<>();
        for (PackageInfo packageInfo : baseContext.getPackageManager().getInstalledPackages(0)) {
            packageNames.add(packageInfo.packageName);
        }
        return packageNames;
    }

    /** The context is there from attach on, for components made before onCreate (receivers). */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        baseContext = this;
    }

    /** Broadcast when a mail account's unread count was cleared. */
    public static final String ACTION_CLEAR_EMAIL_UNREAD = "ACTION_CLEAR_EMAIL_UNREAD";
}
