/*
 * Posts the user's feedback as JSON with the app version and an ANDROID platform tag, then answers
 * the listener on the main thread. The URL and body are built on the caller's thread. The
 * background step sends and parses the reply, and onPostExecute, which AsyncTask runs on the UI
 * thread, picks which callback fires.
 */
package com.selnotro.atwork.api.sdk.feedback;

import android.content.Context;
import android.os.AsyncTask;

import com.google.gson.JsonObject;
import com.selnotro.atwork.api.sdk.UrlConstantManager;
import com.selnotro.atwork.api.sdk.model.BasicResponseJSON;
import com.selnotro.atwork.api.sdk.net.HttpRequester;
import com.selnotro.atwork.api.sdk.net.HttpResult;
import com.selnotro.atwork.api.sdk.util.ResponseParser;
import com.selnotro.atwork.infrastructure.shared.LoginUserInfo;
import com.velbevan.threadpool.ThreadPoolHolder;

/**
 * Sends the user's feedback text with the app version to the server.
 */
public class FeedbackNetService {

    public static void sendFeedback(Context context, String content, String versionName, OnFeedbackListener listener) {
        // The login user's access token fills the feedback URL's format pattern.
        String url = String.format(UrlConstantManager.getInstance().getFeedbackUrl(), LoginUserInfo.getInstance().getLoginUserAccessToken(context));
        JsonObject body = new JsonObject();
        body.addProperty("content", content);
        body.addProperty("version", versionName);
        body.addProperty("platform", "ANDROID");

        new AsyncTask<Void, Void, HttpResult>() {
            @Override
            protected HttpResult doInBackground(Void... voids) {
                HttpResult httpResult = HttpRequester.getInstance().post(url, body.toString());
                // Only a 2xx body is parsed into the status envelope; an error status or a failed
                // connection leaves resultResponse null.
                if (httpResult.isSuccess()) {
                    httpResult.setResultResponse(ResponseParser.parse(httpResult.result, BasicResponseJSON.class));
                }
                return httpResult;
            }

            @Override
            protected void onPostExecute(HttpResult httpResult) {
                // Success needs both a 2xx answer and a body status of 0, so a 2xx reply with a
                // non-zero status takes the next branch with the server's own code and message.
                // Without a parsed body, the HTTP status (-1 when no answer came) is passed on;
                // its message is null for a non-2xx answer, since the requester sets error only
                // when the connection fails.
                if (httpResult.isRequestSuccess()) {
                    listener.onFeedbackSuccess();
                } else if (null != httpResult.resultResponse) {
                    listener.onFeedbackFail(httpResult.resultResponse.status, httpResult.resultResponse.message);
                } else {
                    listener.onFeedbackFail(httpResult.statusCode, httpResult.error);
                }
            }
        }.executeOnExecutor(ThreadPoolHolder.getExecutor());
    }

    public interface OnFeedbackListener {
        void onFeedbackSuccess();

        void onFeedbackFail(int errorCode, String errorMsg);
    }
}
