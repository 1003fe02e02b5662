package com.fsck.k9;

import android.app.Application;

import java.util.Map;

/**
 * Stand-in for the K-9 mail library's application object (not served by any registry): the app
 * starts it once with its own screens (main and lock screen), its name, its settings and the
 * organizations' settings, which the library keeps for its screens.
 */
public class K9 {

    /** A library switch the app turns off before starting it. */
    public static boolean bEY = true;

    private static K9 sInstance;
    private static String sAppSetting;
    private static Map<String, ?> sOrgSettings;

    private final Application mApplication;
    private String mMainActivity;
    private String mLockActivity;
    private String mAppName;

    private K9(Application application) {
        mApplication = application;
    }

    /** The library for this application, made on the first call. */
    public static synchronized K9 d(Application application) {
        if (null == sInstance || sInstance.mApplication != application) {
            sInstance = new K9(application);
        }
        return sInstance;
    }

    /** The app's main screen and lock screen (class names) and its name. */
    public void o(String mainActivity, String lockActivity, String appName) {
        mMainActivity = mainActivity;
        mLockActivity = lockActivity;
        mAppName = appName;
    }

    public static void ni(String appSetting) {
        sAppSetting = appSetting;
    }

    public static void n(Map<String, ?> orgSettings) {
        sOrgSettings = orgSettings;
    }

    public static K9 getInstance() {
        return sInstance;
    }

    public String getMainActivity() {
        return mMainActivity;
    }

    public String getLockActivity() {
        return mLockActivity;
    }

    public String getAppName() {
        return mAppName;
    }

    public static String getAppSetting() {
        return sAppSetting;
    }

    public static Map<String, ?> getOrgSettings() {
        return sOrgSettings;
    }
}
