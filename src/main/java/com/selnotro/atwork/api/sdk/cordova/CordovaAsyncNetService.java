/*
 * Fetches a one-time ticket for the login user. requestTicket builds the URL on the calling
 * thread, and an AsyncTask runs the GET and the parsing on the shared thread pool. onPostExecute
 * then reports to the listener on the main thread.
 */
package com.selnotro.atwork.api.sdk.cordova;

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
 * Requests that web apps' plugins make for the login user.
 */
public class CordovaAsyncNetService {

    private final Context mContext;

    public CordovaAsyncNetService(Context context) {
        mContext = context;
    }

    /** A one-time ticket that proves the login user to another service. */
    public void requestTicket(OnTicketListener listener) {
        // The access token is read when the call is made, before the task starts.
        String url = String.format(UrlConstantManager.getInstance().getTicketUrl(),
                LoginUserInfo.getInstance().getLoginUserAccessToken(mContext));

        // executeOnExecutor runs the task on the shared pool instead of AsyncTask's default serial
        // executor.
        new AsyncTask<Void, Void, HttpResult>() {
            @Override
            protected HttpResult doInBackground(Void... voids) {
                HttpResult httpResult = HttpRequester.getInstance().get(url);
                if (httpResult.isSuccess()) {
                    httpResult.setResultResponse(ResponseParser.parse(httpResult.result, TicketResponse.class));
                }
                return httpResult;
            }

            @Override
            protected void onPostExecute(HttpResult httpResult) {
                // Success gives the ticket string. Otherwise the listener gets the server's status
                // and message when a reply was parsed, and the HTTP status code and error text
                // when none was.
                if (httpResult.isRequestSuccess()) {
                    listener.onSuccess(((TicketResponse) httpResult.resultResponse).mTicket);
                } else if (null != httpResult.resultResponse) {
                    listener.onFail(httpResult.resultResponse.status, httpResult.resultResponse.message);
                } else {
                    listener.onFail(httpResult.statusCode, httpResult.error);
                }
            }
        }.executeOnExecutor(ThreadPoolHolder.getExecutor());
    }

    public interface OnTicketListener {
        void onSuccess(String ticket);

        void onFail(int errorCode, String errorMsg);
    }

    /**
     * The reply's result field is the ticket string itself.
     */
    static class TicketResponse extends BasicResponseJSON {
        @SerializedName("result")
        String mTicket;
    }
}
