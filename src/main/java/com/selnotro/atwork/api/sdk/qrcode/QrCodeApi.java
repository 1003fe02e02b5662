/*
 * Wraps the two group QR code requests; both return only once the request is answered, leaving
 * threading to the caller. Each one fills a URL template with the login user's token and parses
 * the body into its response type, but only when the transport succeeded. QrCodeResponse carries a
 * discussion's new code content and expiry. QrCodeInfoResponse carries what a scanned code names,
 * as WorkplusQrCodeInfo.
 */
package com.selnotro.atwork.api.sdk.qrcode;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import com.google.gson.annotations.SerializedName;
import com.selnotro.atwork.api.sdk.UrlConstantManager;
import com.selnotro.atwork.api.sdk.model.BasicResponseJSON;
import com.selnotro.atwork.api.sdk.net.HttpRequester;
import com.selnotro.atwork.api.sdk.net.HttpResult;
import com.selnotro.atwork.api.sdk.qrcode.responseModel.WorkplusQrCodeInfo;
import com.selnotro.atwork.api.sdk.util.ResponseParser;
import com.selnotro.atwork.infrastructure.shared.LoginUserInfo;

/**
 * The group QR code requests: a discussion's join code, and what a scanned code names.
 */
public class QrCodeApi {

    private static final QrCodeApi sInstance = new QrCodeApi();

    public static QrCodeApi getInstance() {
        return sInstance;
    }

    /** A new join code of the discussion (on the calling thread). */
    public HttpResult requestDiscussionQrCodeSync(Context context, String discussionId) {
        // The discussion id and the access token fill the template in that order.
        String url = String.format(UrlConstantManager.getInstance().getDiscussionQrCodeUrl(), discussionId,
                LoginUserInfo.getInstance().getLoginUserAccessToken(context));
        HttpResult httpResult = HttpRequester.getInstance().get(url);
        // On a transport failure, resultResponse is left unset and the caller must read the status
        // code and error.
        if (httpResult.isSuccess()) {
            httpResult.setResultResponse(ResponseParser.parse(httpResult.result, QrCodeResponse.class));
        }
        return httpResult;
    }

    /** What the scanned text names (on the calling thread); the text holds the code's token. */
    public HttpResult requestQrCodeInfoSync(Context context, String scanned) {
        String token = Uri.parse(scanned).getQueryParameter("token");
        // Uri.encode escapes reserved characters in the token, so the server receives it intact
        // inside the query.
        String url = String.format(UrlConstantManager.getInstance().getQrCodeInfoUrl(), Uri.encode(null == token ? "" : token),
                LoginUserInfo.getInstance().getLoginUserAccessToken(context));
        HttpResult httpResult = HttpRequester.getInstance().get(url);
        if (httpResult.isSuccess()) {
            httpResult.setResultResponse(ResponseParser.parse(httpResult.result, QrCodeInfoResponse.class));
        }
        return httpResult;
    }

    public interface OnQrCodeListener {
        void onSuccess(Bitmap bitmap, long expiredTime);

        void networkFail(int errorCode, String errorMsg);
    }

    public static class QrCodeResponse extends BasicResponseJSON {
        @SerializedName("result")
        public QrCode mQrCode;
    }

    public static class QrCode {
        @SerializedName("content")
        public String mContent;

        @SerializedName("expire_time")
        public long mExpireTime;
    }

    /**
     * Gson target for requestQrCodeInfoSync; its "result" is the scanned code's details.
     */
    public static class QrCodeInfoResponse extends BasicResponseJSON {
        @SerializedName("result")
        public WorkplusQrCodeInfo mInfo;
    }
}
