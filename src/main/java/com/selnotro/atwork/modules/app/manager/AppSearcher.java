package com.selnotro.atwork.modules.app.manager;

import com.selnotro.atwork.infrastructure.model.app.App;
import com.selnotro.atwork.manager.AppManager;
import java.util.ArrayList;
import java.util.List;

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

    /** The loaded apps whose shown name contains the keyword; requestId is handed back with them. */
    public void search(String requestId, String keyword, SearchCallback callback) {
        List<App> apps = new ArrayList<>();
        for (App app : AppManager.getInstance().getCachedApps()) {
            String title = app.getTitle();
            if (null != title && title.toLowerCase().contains(keyword.toLowerCase())) {
                apps.add(app);
            }
        }
        callback.onResult(requestId, apps);
    }

    public interface SearchCallback {
        void onResult(String requestId, List<App> apps);
    }
}
