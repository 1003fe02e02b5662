package com.selnotro.atwork.modules.app.manager;

import com.selnotro.atwork.manager.AppManager;

/**
 * Tells whether an app is among the login user's loaded apps.
 */
public class AppSearcher {

    private static final AppSearcher sInstance = new AppSearcher();

    public static AppSearcher getInstance() {
        return sInstance;
    }

    public void searchApp(String appId, AppSearchCallback callback) {
        if (null != AppManager.getInstance().getCachedApp(appId)) {
            callback.onFound();
        } else {
            callback.onFail();
        }
    }

    public interface AppSearchCallback {
        void onFound();

        void onFail();
    }
}
