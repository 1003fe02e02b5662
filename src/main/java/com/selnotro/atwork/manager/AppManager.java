/*
 * Keeps one shared cache of the login user's apps, which loadApps fills and queryApp and the
 * getters read. loadApps fetches and parses the user's app list on the thread pool. Then, on the
 * main thread, it replaces the cache, groups the apps and refreshes tab notices before calling
 * back. queryApp answers from the cache and asks the server only for an unknown id. Every cache
 * access locks the instance.
 */
package com.selnotro.atwork.manager;

import android.content.Context;
import android.os.AsyncTask;
import android.support.annotation.NonNull;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.selnotro.atwork.api.sdk.UrlConstantManager;
import com.selnotro.atwork.api.sdk.net.HttpRequester;
import com.selnotro.atwork.api.sdk.net.HttpResult;
import com.selnotro.atwork.infrastructure.model.app.App;
import com.selnotro.atwork.infrastructure.model.app.LightApp;
import com.selnotro.atwork.infrastructure.shared.LoginUserInfo;
import com.selnotro.atwork.infrastructure.support.AppConfig;
import com.selnotro.atwork.modules.app.model.AppGroup;
import com.selnotro.atwork.modules.main.notice.TabNoticeCache;
import com.velbevan.threadpool.ThreadPoolHolder;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The login user's apps: loads them from the server, keeps them, and finds one by id.
 */
public class AppManager {

    private static final AppManager sInstance = new AppManager();

    /** The loaded apps by id, in the server's order. */
    private final Map<String, App> mApps = new LinkedHashMap<>();

    public static AppManager getInstance() {
        return sInstance;
    }

    /** The domain the apps belong to. */
    public static String getDomainId() {
        return AppConfig.DOMAIN_ID;
    }

    public synchronized App getCachedApp(String appId) {
        return mApps.get(appId);
    }

    public synchronized void removeCachedApp(String appId) {
        mApps.remove(appId);
    }

    /**
     * A web app whose data carries a notice shows it on its tile and counts on the apps tab
     * (TabNoticeCache); one that carries none any more has its notice taken away.
     */
    private static void registerNotices(List<App> apps) {
        for (App app : apps) {
            if (!(app instanceof LightApp)) {
                continue;
            }
            LightApp lightApp = (LightApp) app;
            // An app without notice data clears any notice TabNoticeCache holds for its id.
            if (null == lightApp.mNotice) {
                TabNoticeCache.getInstance().removeNoticeFromAll(lightApp.mAppId);
                continue;
            }
            TabNoticeCache.getInstance().registerApp(lightApp);
            TabNoticeCache.getInstance().updateNotice(lightApp, lightApp.mNotice);
        }
    }

    /** Loads the user's apps, grouped as the server groups them (in first-seen order). */
    public void loadApps(Context context, AppsCallback callback) {
        // The URL template takes the user id, then the access token; both are read now on the
        // calling thread, not when the request runs.
        String url = String.format(UrlConstantManager.getInstance().getUserAppsUrl(), LoginUserInfo.getInstance().getLoginUserId(context), LoginUserInfo.getInstance().getLoginUserAccessToken(context));
        new AsyncTask<Void, Void, Object>() {
            @Override
            protected Object doInBackground(Void... voids) {
                HttpResult httpResult = HttpRequester.getInstance().get(url);
                JsonObject reply = parse(httpResult);
                // A failed request, an unparsable body or a non-zero status returns the raw
                // HttpResult, so onPostExecute can tell failure from an app list by its type.
                if (null == reply || 0 != reply.get("status").getAsInt()) {
                    return httpResult;
                }
                List<App> apps = new ArrayList<>();
                for (JsonElement element : reply.getAsJsonArray("result")) {
                    App app = App.fromJson(element.getAsJsonObject());
                    // Entries that App.fromJson rejects with null are skipped; they do not fail
                    // the whole load.
                    if (null != app) {
                        app.mDomainId = getDomainId();
                        apps.add(app);
                    }
                }
                return apps;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void onPostExecute(Object result) {
                if (result instanceof HttpResult) {
                    HttpResult httpResult = (HttpResult) result;
                    JsonObject reply = parse(httpResult);
                    // The reply is parsed again here. A failed or unparsable reply reports the
                    // HTTP status code and error, and a parsed one reports its status and message
                    // fields. For example, HTTP 500 gives (500, error), and a 200 body with status
                    // 401 gives (401, message).
                    callback.onFail(null == reply ? httpResult.statusCode : reply.get("status").getAsInt(), null == reply ? httpResult.error : reply.get("message").getAsString());
                    return;
                }
                List<App> apps = (List<App>) result;
                Map<String, AppGroup> groups = new LinkedHashMap<>();
                // The cache is replaced, not merged, under the lock: apps missing from this load
                // drop out, and readers never see a half-filled map.
                synchronized (AppManager.this) {
                    mApps.clear();
                    for (App app : apps) {
                        // For a repeated id, the map keeps the later App at the first-seen
                        // position, while both copies still go into their groups.
                        mApps.put(app.mAppId, app);
                        // Groups are keyed by group name in first-seen order; for example, apps in
                        // groups A, B, A give [A with 2 apps, B with 1].
                        AppGroup group = groups.get(app.mGroup);
                        if (null == group) {
                            group = new AppGroup(app.mGroup);
                            groups.put(app.mGroup, group);
                        }
                        group.mApps.add(app);
                    }
                }
                // Notices are refreshed after the cache is filled and after the lock is released.
                registerNotices(apps);
                // The callback gets a new list of the groups, not the map's live values view.
                callback.onSuccess(new ArrayList<>(groups.values()));
            }
        }.executeOnExecutor(ThreadPoolHolder.getExecutor());
    }

    /** The app with this id: a loaded one, else the server's. */
    public void queryApp(Context context, String appId, String orgId, AppCallback callback) {
        // A cache hit answers on the caller's thread before the method returns; a miss answers
        // later on the main thread.
        App cached = getCachedApp(appId);
        if (null != cached) {
            callback.onSuccess(cached);
            return;
        }
        String url = String.format(UrlConstantManager.getInstance().getAppUrl(), appId, LoginUserInfo.getInstance().getLoginUserAccessToken(context));
        new AsyncTask<Void, Void, HttpResult>() {
            @Override
            protected HttpResult doInBackground(Void... voids) {
                return HttpRequester.getInstance().get(url);
            }

            @Override
            protected void onPostExecute(HttpResult httpResult) {
                JsonObject reply = parse(httpResult);
                App app = null == reply || 0 != reply.get("status").getAsInt() ? null : App.fromJson(reply.getAsJsonObject("result"));
                if (null == app) {
                    // When the status is 0 but App.fromJson returns null, onFail receives code 0
                    // and the reply's message.
                    callback.onFail(null == reply ? httpResult.statusCode : reply.get("status").getAsInt(), null == reply ? httpResult.error : reply.get("message").getAsString());
                    return;
                }
                app.mDomainId = getDomainId();
                callback.onSuccess(app);
            }
        }.executeOnExecutor(ThreadPoolHolder.getExecutor());
    }

    private static JsonObject parse(HttpResult httpResult) {
        // A non-success response or a null body yields null, which callers report with the HTTP
        // status code and error.
        if (!httpResult.isSuccess() || null == httpResult.result) {
            return null;
        }
        try {
            return JsonParser.parseString(httpResult.result).getAsJsonObject();
        } catch (RuntimeException e) {
            return null;
        }
    }

    public interface AppCallback {
        void onSuccess(@NonNull App app);

        void onFail(int errorCode, String errorMsg);
    }

    public interface AppsCallback {
        void onSuccess(List<AppGroup> appGroups);

        void onFail(int errorCode, String errorMsg);
    }

    /** The loaded apps, in load order. */
    public synchronized List<App> getCachedApps() {
        // Returns a copy, so callers can iterate it while a load replaces the cache.
        return new ArrayList<>(mApps.values());
    }
}
