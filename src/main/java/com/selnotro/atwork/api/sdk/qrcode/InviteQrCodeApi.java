/*
 * Fetches an invitation link for an organization on the shared thread pool and reports it to the
 * callback on the main thread. The link comes back as a string in the reply's "result".
 */
package com.selnotro.atwork.api.sdk.qrcode;

import android.content.Context;
import android.os.AsyncTask;

import com.google.gson.annotations.SerializedName;
import com.selnotro.atwork.api.sdk.UrlConstantManager;
import com.selnotro.atwork.api.sdk.model.BasicResponseJSON;
import com.selnotro.atwork.api.sdk.net.HttpRequester;
import com.selnotro.atwork.api.sdk.net.HttpResult;
import com.selnotro.atwork.api.sdk.util.ResponseParser;
import com.selnotro.atwork.infrastructure.shared.LoginUserInfo;
import com.velbevan.threadpool.ThreadPoolHolder;

/**
 * Asks the server for the login user's invitation link to an organization.
 */
public class InviteQrCodeApi {

    private static final InviteQrCodeApi sInstance = new InviteQrCodeApi();

    public static InviteQrCodeApi getInstance() {
        return sInstance;
    }

    public void requestInviteQrCode(Context context, String orgCode, InviteQrCodeCallback callback) {
        // The token is read on the calling thread before the task starts.
        String url = String.format(UrlConstantManager.getInstance().getOrgInviteQrCodeUrl(), orgCode, LoginUserInfo.getInstance().getLoginUserAccessToken(context));
        new AsyncTask<Void, Void, HttpResult>() {
            @Override
            protected HttpResult doInBackground(Void... voids) {
                HttpResult httpResult = HttpRequester.getInstance().get(url);
                // The body is parsed only when the transport succeeded; otherwise resultResponse
                // stays unset.
                if (httpResult.isSuccess()) {
                    httpResult.setResultResponse(ResponseParser.parse(httpResult.result, InviteUrlResponse.class));
                }
                return httpResult;
            }

            @Override
            protected void onPostExecute(HttpResult httpResult) {
                if (httpResult.isRequestSuccess()) {
                    callback.onSuccess(((InviteUrlResponse) httpResult.resultResponse).mUrl);
                } else if (null != httpResult.resultResponse) {
                    callback.onFail(httpResult.resultResponse.status, httpResult.resultResponse.message);
                } else {
                    // No parsed reply exists, so the HTTP status code and the transport's error
                    // text are reported.
                    callback.onFail(httpResult.statusCode, httpResult.error);
                }
            }
        }.executeOnExecutor(ThreadPoolHolder.getExecutor());
    }

    public interface InviteQrCodeCallback {
        void onSuccess(String url);

        void onFail(int errorCode, String errorMsg);
    }

    /**
     * Gson target for the reply; its "result" is the link as a plain string.
     */
    static class InviteUrlResponse extends BasicResponseJSON {
        @SerializedName("result")
        String mUrl;
    }
}
