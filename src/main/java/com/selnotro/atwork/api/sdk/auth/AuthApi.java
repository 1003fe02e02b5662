package com.selnotro.atwork.api.sdk.auth;

import android.content.Context;

import com.google.gson.JsonObject;
import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.api.sdk.UrlConstantManager;
import com.selnotro.atwork.api.sdk.auth.crypto.PasswordEncryptor;
import com.selnotro.atwork.api.sdk.model.BasicResponseJSON;
import com.selnotro.atwork.api.sdk.net.HttpRequester;
import com.selnotro.atwork.api.sdk.net.HttpResult;
import com.selnotro.atwork.api.sdk.util.ResponseParser;
import com.selnotro.atwork.infrastructure.shared.LoginUserInfo;
import com.selnotro.atwork.infrastructure.support.AppConfig;
import com.selnotro.atwork.utils.ErrorHandleUtil;
import com.velbevan.threadpool.ThreadPoolHolder;

/**
 * Checks the login user's password with the server (the gesture lock's password mode): the
 * password is sent as a login would send it.
 */
public class AuthApi {

    public interface AuthCallback {
        /** success: the password is the login user's. */
        void onResult(boolean success);

        void onError(int errorCode, String errorMsg);
    }

    private final Context mContext;

    public AuthApi(Context context) {
        mContext = context.getApplicationContext();
    }

    public void login(Context context, String password, AuthCallback callback) {
        String username = LoginUserInfo.getInstance().getLoginUserRealUserName(context);
        JsonObject body = new JsonObject();
        body.addProperty("grant_type", "password");
        body.addProperty("domain_id", AppConfig.DOMAIN_ID);
        body.addProperty("client_id", username);
        body.addProperty("client_secret", PasswordEncryptor.Companion.encryptPassword(mContext, username, password));
        body.addProperty("device_id", AppConfig.getDeviceId());
        ThreadPoolHolder.getExecutor().execute(() -> {
            HttpResult result = HttpRequester.getInstance().post(UrlConstantManager.getInstance().getLoginUrl(), body.toString());
            BasicResponseJSON response = result.isSuccess() ? ResponseParser.parse(result.result, BasicResponseJSON.class) : null;
            AtworkApplication.runOnMainThread(() -> {
                if (null == response) {
                    callback.onError(-1, result.error);
                } else if (0 == response.status) {
                    callback.onResult(true);
                } else if (ErrorHandleUtil.LOGIN_FAILED == response.status) {
                    callback.onResult(false);
                } else {
                    callback.onError(response.status, response.message);
                }
            });
        });
    }
}
