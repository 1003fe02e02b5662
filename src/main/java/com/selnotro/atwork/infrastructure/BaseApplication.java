package com.selnotro.atwork.infrastructure;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.selnotro.atwork.infrastructure.beeworks.BeeWorks;
import com.selnotro.atwork.infrastructure.support.AppConfig;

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

    public static String getResourceString(int resId, Object... formatArgs) {
        return baseContext.getString(resId, formatArgs);
    }

    public static void runOnMainThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            sMainHandler.post(runnable);
        }
    }

    /** The domain settings loaded last, or null before any were loaded. */
    public static com.selnotro.atwork.infrastructure.model.domain.DomainSettings getDomainSetting() {
        return com.selnotro.atwork.manager.DomainManager.getInstance().getDomainSettings();
    }
}
