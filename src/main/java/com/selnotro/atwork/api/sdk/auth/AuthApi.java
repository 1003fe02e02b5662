/*
 * Checks the login user's password by running a password login against the server, and fetches the
 * discussions and starred contacts that the login sync needs. Each call does its network work on
 * the shared thread pool and hands the outcome back on the main thread. The two sync calls share
 * deliver, which turns a request result and optional data into either success or failure.
 */
package com.selnotro.atwork.api.sdk.auth;

import android.content.Context;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.api.sdk.ApiCallback2;
import com.selnotro.atwork.api.sdk.UrlConstantManager;
import com.selnotro.atwork.api.sdk.auth.crypto.PasswordEncryptor;
import com.selnotro.atwork.api.sdk.model.BasicResponseJSON;
import com.selnotro.atwork.api.sdk.net.HttpRequester;
import com.selnotro.atwork.api.sdk.net.HttpResult;
import com.selnotro.atwork.api.sdk.user.UserApi;
import com.selnotro.atwork.api.sdk.user.responseJson.ContactSyncResponse;
import com.selnotro.atwork.api.sdk.util.JsonResultUtil;
import com.selnotro.atwork.api.sdk.util.ResponseParser;
import com.selnotro.atwork.infrastructure.model.discussion.Discussion;
import com.selnotro.atwork.infrastructure.shared.LoginUserInfo;
import com.selnotro.atwork.infrastructure.support.AppConfig;
import com.selnotro.atwork.utils.ErrorHandleUtil;
import com.velbevan.threadpool.ThreadPoolHolder;
import java.util.List;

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
        // Only the application context is kept; login's username lookup still uses the context
        // passed to that call.
        mContext = context.getApplicationContext();
    }

    public void login(Context context, String password, AuthCallback callback) {
        String username = LoginUserInfo.getInstance().getLoginUserRealUserName(context);
        JsonObject body = new JsonObject();
        body.addProperty("grant_type", "password");
        body.addProperty("domain_id", AppConfig.DOMAIN_ID);
        body.addProperty("client_id", username);
        // The password is encrypted together with the username before it goes out as
        // client_secret, alongside the other fields a login sends.
        body.addProperty("client_secret", PasswordEncryptor.Companion.encryptPassword(mContext, username, password));
        body.addProperty("device_id", AppConfig.getDeviceId());
        // The body is built on the calling thread; only the request and the parsing run on the
        // pool.
        ThreadPoolHolder.getExecutor().execute(() -> {
            HttpResult result = HttpRequester.getInstance().post(UrlConstantManager.getInstance().getLoginUrl(), body.toString());
            // A failed request or an unparsable reply leaves response null.
            BasicResponseJSON response = result.isSuccess() ? ResponseParser.parse(result.result, BasicResponseJSON.class) : null;
            AtworkApplication.runOnMainThread(() -> {
                // The mapping works as follows. No response gives onError(-1, the request's error
                // text). Status 0 gives onResult(true). ErrorHandleUtil.LOGIN_FAILED gives
                // onResult(false), meaning the password is wrong. Any other status gives onError
                // with the server's status and message.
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

    // Login-time sync (SyncManager); callbacks run on the main thread.

    /** The discussions the login user is a member of. */
    public void syncDiscussions(ApiCallback2<List<Discussion>> callback) {
        ThreadPoolHolder.getExecutor().execute(() -> {
            HttpResult result = HttpRequester.getInstance().get(String.format(UrlConstantManager.getInstance().getDiscussionsUrl(),
                    LoginUserInfo.getInstance().getLoginUserAccessToken(mContext)));
            String json = result.isSuccess() ? JsonResultUtil.getResultJson(result.result) : null;
            // An empty list is non-null, so it still reaches onSuccess; deliver reports a failure
            // only when no list is produced.
            List<Discussion> discussions = null == json ? null : new Gson().<List<Discussion>>fromJson(json, new TypeToken<List<Discussion>>() {}.getType());
            deliver(callback, result, discussions);
        });
    }

    /** The login user's starred contacts. */
    public void syncStarContacts(ApiCallback2<ContactSyncResponse> callback) {
        ThreadPoolHolder.getExecutor().execute(() -> {
            HttpResult result = UserApi.getInstance().queryRelations(mContext, UserApi.RELATION_STARS);
            ContactSyncResponse response = result.isSuccess() ? ResponseParser.parse(result.result, ContactSyncResponse.class) : null;
            // A reply with a non-zero status is passed on as no data, so deliver reports that
            // status from the raw reply.
            deliver(callback, result, null != response && 0 == response.status ? response : null);
        });
    }

    /**
     * Chooses the outcome on the main thread. Present data means success. A successful request
     * without data is parsed again as a basic reply for its status and message, falling back to -1
     * and the request's error text when that parse yields nothing. A failed request gives -1 and
     * its error text.
     */
    private static <T> void deliver(ApiCallback2<T> callback, HttpResult result, T data) {
        AtworkApplication.runOnMainThread(() -> {
            if (null != data) {
                callback.onSuccess(data);
            } else if (result.isSuccess()) {
                BasicResponseJSON error = ResponseParser.parse(result.result, BasicResponseJSON.class);
                callback.onFailure(null == error ? -1 : error.status, null == error ? result.error : error.message);
            } else {
                callback.onFailure(-1, result.error);
            }
        });
    }
}
