/*
 * Downloads the advertisement list of one domain for the login user and keeps a copy on the device
 * before reporting back. The request runs on the shared thread pool. A failed request, an
 * unparsable reply, a non-zero status or a missing list all come back as null. onPostExecute turns
 * null into onFail and any list into onSuccess.
 */
package com.selnotro.atwork.api.sdk.advertisement;

import android.content.Context;
import android.os.AsyncTask;

import com.google.gson.annotations.SerializedName;
import com.selnotro.atwork.api.sdk.UrlConstantManager;
import com.selnotro.atwork.api.sdk.model.BasicResponseJSON;
import com.selnotro.atwork.api.sdk.net.HttpRequester;
import com.selnotro.atwork.api.sdk.net.HttpResult;
import com.selnotro.atwork.api.sdk.util.ResponseParser;
import com.selnotro.atwork.infrastructure.model.advertisement.AdvertisementConfig;
import com.selnotro.atwork.infrastructure.shared.AdvertisementShareInfo;
import com.selnotro.atwork.infrastructure.shared.LoginUserInfo;
import com.velbevan.threadpool.ThreadPoolHolder;

import java.util.List;

/**
 * Fetches a domain's advertisements and stores the list (AdvertisementShareInfo) for the splash.
 */
public class AdvertisementNetService {

    private static final AdvertisementNetService sInstance = new AdvertisementNetService();

    public static AdvertisementNetService getInstance() {
        return sInstance;
    }

    public void fetchAdvertisements(Context context, String domain, OnFetchAdvertisementsListener listener) {
        // %s slots in order: the domain passed in, then the login user's access token, read at
        // call time.
        String url = String.format(UrlConstantManager.getInstance().getAdvertisementsUrl(), domain, LoginUserInfo.getInstance().getLoginUserAccessToken(context));
        new AsyncTask<Void, Void, List<AdvertisementConfig>>() {
            @Override
            protected List<AdvertisementConfig> doInBackground(Void... voids) {
                HttpResult httpResult = HttpRequester.getInstance().get(url);
                // The body is parsed only when the transport succeeded; otherwise the response
                // stays null and the fetch fails.
                AdvertisementsResponse response = httpResult.isSuccess() ? ResponseParser.parse(httpResult.result, AdvertisementsResponse.class) : null;
                // An empty list is not a failure: a reply with status 0 and "result": [] gives a
                // non-null empty mConfigs, which is stored and passed to onSuccess.
                if (null == response || 0 != response.status || null == response.mConfigs) {
                    return null;
                }
                // The list is saved under its domain on the background thread, before the listener
                // runs, so the stored copy is updated even if the listener does nothing.
                AdvertisementShareInfo.getInstance().setAdvertisementConfigs(context, domain, response.mConfigs);
                return response.mConfigs;
            }

            @Override
            protected void onPostExecute(List<AdvertisementConfig> configs) {
                if (null == configs) {
                    listener.onFail();
                } else {
                    listener.onSuccess(configs);
                }
            }
        }.executeOnExecutor(ThreadPoolHolder.getExecutor());
    }

    public interface OnFetchAdvertisementsListener {
        void onFail();

        void onSuccess(List<AdvertisementConfig> list);
    }

    static class AdvertisementsResponse extends BasicResponseJSON {
        @SerializedName("result")
        List<AdvertisementConfig> mConfigs;
    }
}
