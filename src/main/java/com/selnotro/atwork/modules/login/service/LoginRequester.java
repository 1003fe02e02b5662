/*
 * Sends a password-grant login. The request body is built on the caller's thread. Posting and
 * parsing run on a pool thread. On success the session state is stored before the outcome is
 * posted to the callback on the main thread. The captcha set through setSecureCode is read when
 * login builds the body.
 */
package com.selnotro.atwork.modules.login.service;

import android.content.Context;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.api.sdk.UrlConstantManager;
import com.selnotro.atwork.api.sdk.auth.crypto.PasswordEncryptor;
import com.selnotro.atwork.api.sdk.model.BasicResponseJSON;
import com.selnotro.atwork.api.sdk.net.HttpRequester;
import com.selnotro.atwork.api.sdk.net.HttpResult;
import com.selnotro.atwork.api.sdk.util.ResponseParser;
import com.selnotro.atwork.infrastructure.manager.DomainSettingsManager;
import com.selnotro.atwork.infrastructure.shared.AgreementSettings;
import com.selnotro.atwork.infrastructure.shared.LoginUserInfo;
import com.selnotro.atwork.infrastructure.support.AppConfig;
import com.selnotro.atwork.modules.login.listener.LoginCallback;
import com.velbevan.threadpool.ThreadPoolHolder;

/**
 * The login request: the password goes encrypted (PasswordEncryptor, keyed by the username) with
 * the device id and, after repeated failures, the captcha. On success the token and user id are
 * stored (with whether the user has signed the user agreement) and the domain's login settings
 * fetched before the callback runs on the main thread.
 */
public class LoginRequester {

    private final Context mContext;
    private String mSecureCode;

    public LoginRequester(Context context) {
        // The application context is kept because the pool task outlives the call and must not
        // hold an activity.
        mContext = context.getApplicationContext();
    }

    /** The captcha typed into the form, sent when not empty. */
    public void setSecureCode(String secureCode) {
        mSecureCode = secureCode;
    }

    public void login(String username, String password, String orgCode, String appVersion, LoginCallback callback) {
        // The body is built before the thread hop, so the captcha and org code in effect at call
        // time are the ones sent.
        JsonObject body = buildBody(username, password, orgCode, appVersion);
        ThreadPoolHolder.getExecutor().execute(() -> {
            HttpResult result = HttpRequester.getInstance().post(UrlConstantManager.getInstance().getLoginUrl(), body.toString());
            // response stays null when the HTTP request did not succeed. Otherwise it is whatever
            // ResponseParser returns for the body.
            LoginResponse response = result.isSuccess() ? ResponseParser.parse(result.result, LoginResponse.class) : null;
            // Token, user id and agreement flag are stored and the settings request is started
            // before the callback is posted, so the callback runs after the stores.
            if (null != response && 0 == response.status && null != response.result) {
                LoginUserInfo.getInstance().setLoginToken(mContext, response.result.userId, response.result.accessToken);
                AgreementSettings.getInstance().setAgreementSigned(mContext, response.result.agreementSigned);
                DomainSettingsManager.getInstance().requestLoginSettings(mContext);
            }
            AtworkApplication.runOnMainThread(() -> {
                // There are three outcomes. A transport failure gives code -1 with the HTTP error.
                // A server rejection gives the response's status and message; a status of 0 with
                // no result gives onFailure(0, message). Only status 0 with a result counts as
                // success.
                if (null == response) {
                    callback.onFailure(-1, result.error);
                } else if (0 != response.status || null == response.result) {
                    callback.onFailure(response.status, response.message);
                } else {
                    callback.onSuccess(response.result.accessToken, response.result.firstLogin);
                }
            });
        });
    }

    JsonObject buildBody(String username, String password, String orgCode, String appVersion) {
        JsonObject body = new JsonObject();
        body.addProperty("grant_type", "password");
        body.addProperty("domain_id", AppConfig.DOMAIN_ID);
        body.addProperty("client_id", username);
        body.addProperty("client_secret", PasswordEncryptor.Companion.encryptPassword(mContext, username, password));
        body.addProperty("device_id", AppConfig.getDeviceId());
        body.addProperty("device_platform", "ANDROID");
        body.addProperty("app_version", appVersion);
        // org_code is left out of the body entirely when no org code is given.
        if (null != orgCode) {
            body.addProperty("org_code", orgCode);
        }
        // captcha is sent only when one has been typed. Both null and "" leave the field out.
        if (null != mSecureCode && !mSecureCode.isEmpty()) {
            body.addProperty("captcha", mSecureCode);
        }
        return body;
    }

    /**
     * status and message come from BasicResponseJSON. result is filled from the response's result
     * field.
     */
    static class LoginResponse extends BasicResponseJSON {
        LoginResult result;
    }

    static class LoginResult {
        @SerializedName("user_id")
        String userId;
        @SerializedName("access_token")
        String accessToken;
        @SerializedName("first_login")
        boolean firstLogin;
        /** The user has signed the domain's user agreement. */
        @SerializedName("agreement_signed")
        boolean agreementSigned;
    }
}
