/*
 * Gives web apps the login user's token or ticket. getToken does one blocking GET and calls back
 * on the caller's thread. getTicket hands the work to CordovaAsyncNetService and only renames its
 * failure method, so its callback arrives on the main thread.
 */
package com.selnotro.atwork.api.sdk.cordova;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.selnotro.atwork.api.sdk.UrlConstantManager;
import com.selnotro.atwork.api.sdk.model.BasicResponseJSON;
import com.selnotro.atwork.api.sdk.net.HttpRequester;
import com.selnotro.atwork.api.sdk.net.HttpResult;
import com.selnotro.atwork.api.sdk.util.ResponseParser;
import com.selnotro.atwork.infrastructure.shared.LoginUserInfo;

/**
 * The login user's credentials that web apps ask for through the old plugin protocol.
 */
public class CordovaApi {

    private final Context mContext;

    public CordovaApi(Context context) {
        mContext = context;
    }

    /** A user token for the web app. Blocking: call it off the main thread. */
    public void getToken(TokenCallback callback) {
        // The access token is read at call time and placed into the URL template.
        String url = String.format(UrlConstantManager.getInstance().getUserTokenUrl(),
                LoginUserInfo.getInstance().getLoginUserAccessToken(mContext));
        HttpResult httpResult = HttpRequester.getInstance().get(url);
        if (httpResult.isSuccess()) {
            httpResult.setResultResponse(ResponseParser.parse(httpResult.result, TokenResponse.class));
        }
        // A request that counts as successful yields the token. Otherwise the callback gets the
        // server's status and message when a reply was parsed, and the HTTP status code and error
        // text when none was.
        if (httpResult.isRequestSuccess()) {
            callback.onSuccess(((TokenResponse) httpResult.resultResponse).mToken);
        } else if (null != httpResult.resultResponse) {
            callback.onError(httpResult.resultResponse.status, httpResult.resultResponse.message);
        } else {
            callback.onError(httpResult.statusCode, httpResult.error);
        }
    }

    /** A one-time ticket; the callback runs on the main thread. */
    public void getTicket(TicketCallback callback) {
        // A new service is created for each call; it runs the request on the pool and reports back
        // through this listener.
        new CordovaAsyncNetService(mContext).requestTicket(new CordovaAsyncNetService.OnTicketListener() {
            @Override
            public void onSuccess(String ticket) {
                callback.onSuccess(ticket);
            }

            @Override
            public void onFail(int errorCode, String errorMsg) {
                callback.onError(errorCode, errorMsg);
            }
        });
    }

    public interface TokenCallback {
        void onSuccess(String token);

        void onError(int errorCode, String errorMsg);
    }

    public interface TicketCallback {
        void onSuccess(String ticket);

        void onError(int errorCode, String errorMsg);
    }

    /**
     * The reply's result field is the token string itself.
     */
    static class TokenResponse extends BasicResponseJSON {
        @SerializedName("result")
        String mToken;
    }
}
