package com.selnotro.atwork.api.sdk.app;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.selnotro.atwork.api.sdk.model.BasicResponseJSON;
import com.selnotro.atwork.api.sdk.net.HttpRequester;
import com.selnotro.atwork.api.sdk.net.HttpResult;
import com.selnotro.atwork.api.sdk.util.ResponseParser;

/**
 * Requests of the apps module.
 */
public class AppAsyncNetService {

    public AppAsyncNetService(Context context) {
    }

    /**
     * Posts a field check-in. Blocking: call it off the main thread. The listener gets the minutes
     * until the next check-in, or -1 when the post failed.
     */
    public void postOutFieldPunch(String url, String details, OnOutFieldIntervalListener listener) {
        HttpResult httpResult = HttpRequester.getInstance().post(url, details);
        if (httpResult.isSuccess()) {
            httpResult.setResultResponse(ResponseParser.parse(httpResult.result, OutFieldPunchResponse.class));
        }
        int interval = httpResult.isRequestSuccess() ? ((OutFieldPunchResponse) httpResult.resultResponse).mInterval : -1;
        listener.onOutFieldInterval(interval);
    }

    public interface OnOutFieldIntervalListener {
        void onOutFieldInterval(int interval);
    }

    static class OutFieldPunchResponse extends BasicResponseJSON {
        @SerializedName("result")
        int mInterval;
    }
}
