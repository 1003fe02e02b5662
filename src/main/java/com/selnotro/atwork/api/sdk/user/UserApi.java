package com.selnotro.atwork.api.sdk.user;

import android.content.Context;
import android.support.annotation.NonNull;

import com.google.gson.JsonObject;
import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.api.sdk.ApiCallback2;
import com.selnotro.atwork.api.sdk.UrlConstantManager;
import com.selnotro.atwork.api.sdk.auth.crypto.PasswordEncryptor;
import com.selnotro.atwork.api.sdk.net.HttpRequester;
import com.selnotro.atwork.api.sdk.net.HttpResult;
import com.selnotro.atwork.api.sdk.user.responseJson.ModifyPasswordResponse;
import com.selnotro.atwork.api.sdk.util.ResponseParser;
import com.selnotro.atwork.infrastructure.model.user.User;
import com.selnotro.atwork.infrastructure.shared.LoginUserInfo;
import com.velbevan.threadpool.ThreadPoolHolder;

/**
 * Provisional copy by wt-3 of wt-4's UserApi: the user lookup the login flow needs, and the
 * password change (members to add at the end of wt-4's file: modifyPassword). wt-4's file
 * replaces this one.
 */
public class UserApi {

    private static final UserApi sInstance = new UserApi();

    public static UserApi getInstance() {
        return sInstance;
    }

    public HttpResult queryUser(Context context, String userId) {
        return HttpRequester.getInstance().get(String.format(UrlConstantManager.getInstance().getUserUrl(), userId, LoginUserInfo.getInstance().getLoginUserAccessToken(context)));
    }

    public static User toUser(HttpResult result) {
        if (!result.isSuccess()) {
            return null;
        }
        UserResponse response = ResponseParser.parse(result.result, UserResponse.class);
        return null == response || 0 != response.status ? null : response.result;
    }

    private static class UserResponse extends com.selnotro.atwork.api.sdk.model.BasicResponseJSON {
        User result;
    }

    public interface UserCallback {
        void onSuccess(@NonNull User user);

        void onFailure(int errorCode, String errorMsg);
    }

    // wt-3: password change

    /** Changes the login password; both passwords go encrypted as the login sends them. */
    public void modifyPassword(Context context, String userId, String oldPassword, String newPassword, ApiCallback2<ModifyPasswordResponse> callback) {
        JsonObject body = new JsonObject();
        body.addProperty("old_password", null == oldPassword ? "" : PasswordEncryptor.Companion.encryptPassword(context, null, oldPassword));
        body.addProperty("new_password", PasswordEncryptor.Companion.encryptPassword(context, null, newPassword));
        String url = String.format(UrlConstantManager.getInstance().getModifyPasswordUrl(), userId, LoginUserInfo.getInstance().getLoginUserAccessToken(context));
        ThreadPoolHolder.getExecutor().execute(() -> {
            HttpResult result = HttpRequester.getInstance().post(url, body.toString());
            ModifyPasswordResponse response = result.isSuccess() ? ResponseParser.parse(result.result, ModifyPasswordResponse.class) : null;
            AtworkApplication.runOnMainThread(() -> {
                if (null != response && 0 == response.status) {
                    callback.onSuccess(response);
                } else if (null != response) {
                    callback.onFailure(response.status, response.message);
                } else {
                    callback.onFailure(result.statusCode < 0 ? -1 : result.statusCode, result.error);
                }
            });
        });
    }
}
