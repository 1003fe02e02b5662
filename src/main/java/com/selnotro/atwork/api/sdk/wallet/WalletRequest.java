/*
 * Sends the wallet's requests. Each method fills a UrlConstantManager pattern with the login
 * user's access token (for red envelope grab and detail, the transaction id comes first), sends a
 * JSON body through HttpRequester and passes the HttpResult through parse. Unlike the user calls,
 * parse attaches the BasicResponseJSON envelope only when the request succeeded, so a failed
 * result carries no parsed reply. Bodies come either from request objects serialized with the
 * shared Gson or from JSON text the caller built.
 */
package com.selnotro.atwork.api.sdk.wallet;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.selnotro.atwork.api.sdk.UrlConstantManager;
import com.selnotro.atwork.api.sdk.model.BasicResponseJSON;
import com.selnotro.atwork.api.sdk.net.HttpRequester;
import com.selnotro.atwork.api.sdk.net.HttpResult;
import com.selnotro.atwork.api.sdk.util.ResponseParser;
import com.selnotro.atwork.api.sdk.wallet.model.WalletModifyPayPwdRequest;
import com.selnotro.atwork.api.sdk.wallet.requestJson.BindMobileRequest;
import com.selnotro.atwork.api.sdk.wallet.requestJson.SetPayPasswordRequest;
import com.selnotro.atwork.infrastructure.shared.LoginUserInfo;

/**
 * The wallet's server calls, blocking; call them off the main thread. Each result carries the
 * parsed reply envelope (status 0 is success).
 */
public class WalletRequest {

    private static final Gson sGson = new Gson();

    public static HttpResult sendSecureCode(Context context, String mobile) {
        JsonObject body = new JsonObject();
        // Only the mobile is sent here; the code that arrives by SMS is then checked by
        // verifySecureCode, which posts mobile and secure_code.
        body.addProperty("mobile", mobile);
        return post(url(context, UrlConstantManager.getInstance().getWalletSecureCodeUrl()), body.toString());
    }

    public static HttpResult verifySecureCode(Context context, BindMobileRequest request) {
        return post(url(context, UrlConstantManager.getInstance().getWalletVerifySecureCodeUrl()), sGson.toJson(request));
    }

    /** Changes the bound mobile; the pay password proves the owner. */
    public static HttpResult bindMobile(Context context, String payPassword, BindMobileRequest request) {
        // toJsonTree turns the request into mobile and secure_code fields so pay_password can join
        // the same object; Gson leaves out null fields, so an unset secure code sends no key.
        JsonObject body = sGson.toJsonTree(request).getAsJsonObject();
        body.addProperty("pay_password", payPassword);
        return parse(HttpRequester.getInstance().put(url(context, UrlConstantManager.getInstance().getWalletMobileUrl()), body.toString()));
    }

    public static HttpResult setPayPassword(Context context, SetPayPasswordRequest request) {
        return post(url(context, UrlConstantManager.getInstance().getWalletPayPasswordUrl()), sGson.toJson(request));
    }

    public static HttpResult resetPayPassword(Context context, String password, BindMobileRequest request) {
        JsonObject body = sGson.toJsonTree(request).getAsJsonObject();
        // Same merge as bindMobile, but the extra field is password and the request is a POST to
        // the reset URL.
        body.addProperty("password", password);
        return post(url(context, UrlConstantManager.getInstance().getWalletResetPayPasswordUrl()), body.toString());
    }

    public static HttpResult modifyPayPassword(Context context, WalletModifyPayPwdRequest request) {
        // Changing the pay password is a PUT on the same URL that setPayPassword posts to.
        return parse(HttpRequester.getInstance().put(url(context, UrlConstantManager.getInstance().getWalletPayPasswordUrl()), sGson.toJson(request)));
    }

    public static HttpResult queryWalletInfo(Context context) {
        return parse(HttpRequester.getInstance().get(url(context, UrlConstantManager.getInstance().getWalletUrl())));
    }

    public static HttpResult sendRedEnvelope(Context context, String json) {
        return post(url(context, UrlConstantManager.getInstance().getRedEnvelopesUrl()), json);
    }

    public static HttpResult grabRedEnvelope(Context context, String transactionId) {
        // Two placeholders here, transaction id then token, so the token-only url helper does not
        // fit.
        String url = String.format(UrlConstantManager.getInstance().getRedEnvelopeGrabUrl(), transactionId,
                LoginUserInfo.getInstance().getLoginUserAccessToken(context));
        // The grab carries no fields, so an empty JSON object is posted.
        return post(url, "{}");
    }

    public static HttpResult queryGainDetail(Context context, String transactionId) {
        String url = String.format(UrlConstantManager.getInstance().getRedEnvelopeGainDetailUrl(), transactionId,
                LoginUserInfo.getInstance().getLoginUserAccessToken(context));
        return parse(HttpRequester.getInstance().get(url));
    }

    /** Pays a web app's transaction (its fields plus the pay password). */
    public static HttpResult sendTransaction(Context context, String json) {
        return post(url(context, UrlConstantManager.getInstance().getWalletTransactionsUrl()), json);
    }

    /**
     * Only for patterns whose single placeholder is the token.
     */
    private static String url(Context context, String pattern) {
        return String.format(pattern, LoginUserInfo.getInstance().getLoginUserAccessToken(context));
    }

    private static HttpResult post(String url, String body) {
        return parse(HttpRequester.getInstance().post(url, body));
    }

    private static HttpResult parse(HttpResult httpResult) {
        // If isSuccess is false, resultResponse is left as it is and the caller reads the error
        // from the HttpResult itself.
        if (httpResult.isSuccess()) {
            httpResult.setResultResponse(ResponseParser.parse(httpResult.result, BasicResponseJSON.class));
        }
        return httpResult;
    }
}
