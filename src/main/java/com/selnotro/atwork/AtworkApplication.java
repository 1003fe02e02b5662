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

    /** Logs out on this device: the login, the cached sessions. */
    public static void clearData() {
        com.selnotro.atwork.infrastructure.shared.LoginUserInfo.getInstance().clear(baseContext);
        com.selnotro.atwork.manager.SessionCacheManager.getInstance().clear();
    }
}
