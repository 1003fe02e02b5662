/*
 * Fetches the domain's settings from the server with the login user's access token and keeps the
 * last successful result in a volatile field, which getDomainSettings returns. loadDomainSettings
 * answers from that field unless forced. Otherwise it runs an AsyncTask on the shared executor:
 * the body is parsed into DomainSettingsResponse in the background, and the outcome is reported on
 * the main thread. Every path ends with onComplete after either onSuccess or onFail.
 */
package com.selnotro.atwork.manager;

import android.content.Context;
import android.os.AsyncTask;

import com.google.gson.annotations.SerializedName;
import com.selnotro.atwork.api.sdk.UrlConstantManager;
import com.selnotro.atwork.api.sdk.domain.callback.DomainSettingsCallback;
import com.selnotro.atwork.api.sdk.model.BasicResponseJSON;
import com.selnotro.atwork.api.sdk.net.HttpRequester;
import com.selnotro.atwork.api.sdk.net.HttpResult;
import com.selnotro.atwork.api.sdk.util.ResponseParser;
import com.selnotro.atwork.infrastructure.BaseApplication;
import com.selnotro.atwork.infrastructure.model.domain.DomainSettings;
import com.selnotro.atwork.infrastructure.shared.LoginUserInfo;
import com.velbevan.threadpool.ThreadPoolHolder;

/**
 * Loads the domain's settings and keeps the last ones loaded (BaseApplication.getDomainSetting).
 */
public class DomainManager {

    private static final DomainManager sInstance = new DomainManager();

    /**
     * Volatile because it is written in onPostExecute on the main thread while other threads may
     * read it. It stays null until the first successful load, and a failed load never clears it.
     */
    private volatile DomainSettings mDomainSettings;

    public static DomainManager getInstance() {
        return sInstance;
    }

    public DomainSettings getDomainSettings() {
        return mDomainSettings;
    }

    /** force: ask the server even when settings are held already. */
    public void loadDomainSettings(Context context, boolean force, DomainSettingsCallback callback) {
        // A held value is answered synchronously on the calling thread, with onSuccess followed by
        // onComplete, and no request is sent.
        if (!force && null != mDomainSettings) {
            callback.onSuccess(mDomainSettings);
            callback.onComplete();
            return;
        }
        String url = String.format(UrlConstantManager.getInstance().getDomainSettingsUrl(), LoginUserInfo.getInstance().getLoginUserAccessToken(context));
        new AsyncTask<Void, Void, HttpResult>() {
            @Override
            protected HttpResult doInBackground(Void... voids) {
                HttpResult httpResult = HttpRequester.getInstance().get(url);
                // The body is parsed only for a successful HTTP exchange. Otherwise resultResponse
                // stays unset and the failure branch below uses the HTTP status code.
                if (httpResult.isSuccess()) {
                    httpResult.setResultResponse(ResponseParser.parse(httpResult.result, DomainSettingsResponse.class));
                }
                return httpResult;
            }

            @Override
            protected void onPostExecute(HttpResult httpResult) {
                // Success needs both a successful request and a non-null result object. A
                // successful reply without one falls through to onFail with the server's status
                // and message.
                if (httpResult.isRequestSuccess() && null != ((DomainSettingsResponse) httpResult.resultResponse).mSettings) {
                    mDomainSettings = ((DomainSettingsResponse) httpResult.resultResponse).mSettings;
                    callback.onSuccess(mDomainSettings);
                } else if (null != httpResult.resultResponse) {
                    callback.onFail(httpResult.resultResponse.status, httpResult.resultResponse.message);
                } else {
                    callback.onFail(httpResult.statusCode, httpResult.error);
                }
                // Runs after either branch, so a caller can end a progress indicator here whatever
                // the outcome.
                callback.onComplete();
            }
        }.executeOnExecutor(ThreadPoolHolder.getExecutor());
    }

    /**
     * Gson maps the reply's "result" object onto mSettings; status and message come from
     * BasicResponseJSON.
     */
    static class DomainSettingsResponse extends BasicResponseJSON {
        @SerializedName("result")
        DomainSettings mSettings;
    }
}
