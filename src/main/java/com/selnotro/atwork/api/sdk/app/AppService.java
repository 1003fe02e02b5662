/*
 * Installs or removes a list of apps for the login user through one server request and reports the
 * outcome to a callback on the main thread. installOrRemoveApps builds the URL and JSON body on
 * the calling thread. An AsyncTask then posts the body on the shared thread pool and parses a
 * successful reply as InstallOrRemoveAppResponseJson. Back on the main thread it picks which
 * callback method to call.
 */
package com.selnotro.atwork.api.sdk.app;

import android.content.Context;
import android.os.AsyncTask;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.selnotro.atwork.api.sdk.UrlConstantManager;
import com.selnotro.atwork.api.sdk.app.model.InstallOrRemoveAppResponseJson;
import com.selnotro.atwork.api.sdk.net.HttpRequester;
import com.selnotro.atwork.api.sdk.net.HttpResult;
import com.selnotro.atwork.api.sdk.util.ResponseParser;
import com.selnotro.atwork.infrastructure.shared.LoginUserInfo;
import com.velbevan.threadpool.ThreadPoolHolder;

import java.util.List;

/**
 * Installs apps for the login user or removes them.
 */
public class AppService {

    private final Context mContext;

    public AppService(Context context) {
        mContext = context;
    }

    public void installOrRemoveApps(Context context, String accessToken, List<String> appIds, boolean install, InstallCallback callback) {
        // The URL template takes the login user's id first, then the access token.
        String url = String.format(UrlConstantManager.getInstance().getInstallOrRemoveAppsUrl(), LoginUserInfo.getInstance().getLoginUserId(context), accessToken);
        JsonObject body = new JsonObject();
        JsonArray ids = new JsonArray();
        // appIds must not be null, since the loop iterates it; an empty list sends an empty
        // app_ids array.
        for (String id : appIds) {
            ids.add(id);
        }
        body.add("app_ids", ids);
        // The same endpoint serves both directions: true installs the listed apps, false removes
        // them.
        body.addProperty("install", install);

        new AsyncTask<Void, Void, HttpResult>() {
            @Override
            protected HttpResult doInBackground(Void... voids) {
                HttpResult httpResult = HttpRequester.getInstance().post(url, body.toString());
                if (httpResult.isSuccess()) {
                    httpResult.setResultResponse(ResponseParser.parse(httpResult.result, InstallOrRemoveAppResponseJson.class));
                }
                return httpResult;
            }

            @Override
            protected void onPostExecute(HttpResult httpResult) {
                // There are three outcomes. A request that counts as successful hands over the
                // parsed reply. Otherwise the server's status and message are passed on when a
                // reply was parsed, and the HTTP status code and error text when none was.
                if (httpResult.isRequestSuccess()) {
                    callback.onSuccess((InstallOrRemoveAppResponseJson) httpResult.resultResponse);
                } else if (null != httpResult.resultResponse) {
                    callback.onFailure(httpResult.resultResponse.status, httpResult.resultResponse.message);
                } else {
                    callback.onFailure(httpResult.statusCode, httpResult.error);
                }
            }
        }.executeOnExecutor(ThreadPoolHolder.getExecutor());
    }

    public interface InstallCallback {
        void onSuccess(InstallOrRemoveAppResponseJson json);

        void onFailure(int errorCode, String errorMsg);
    }
}
