/*
 * Wraps the server's user endpoints. Each request method fills a UrlConstantManager pattern with
 * ids and the login user's access token from LoginUserInfo, sends the request through
 * HttpRequester on the caller's thread, and attaches the reply body parsed as BasicResponseJSON.
 * The static to* helpers then take the reply's result part through JsonResultUtil and map it with
 * a shared Gson, giving null or an empty list when it is missing. modifyPassword alone is
 * asynchronous: it sends on the thread pool and answers through an ApiCallback2 on the main
 * thread.
 */
package com.selnotro.atwork.api.sdk.user;

import android.content.Context;
import android.support.annotation.NonNull;

import com.google.gson.JsonObject;
import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.api.sdk.ApiCallback2;
import com.selnotro.atwork.api.sdk.auth.crypto.PasswordEncryptor;
import com.selnotro.atwork.api.sdk.user.responseJson.ModifyPasswordResponse;
import com.velbevan.threadpool.ThreadPoolHolder;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selnotro.atwork.api.sdk.UrlConstantManager;
import com.selnotro.atwork.api.sdk.model.BasicResponseJSON;
import com.selnotro.atwork.api.sdk.net.HttpRequester;
import com.selnotro.atwork.api.sdk.net.HttpResult;
import com.selnotro.atwork.api.sdk.util.JsonResultUtil;
import com.selnotro.atwork.api.sdk.util.ResponseParser;
import com.selnotro.atwork.infrastructure.model.Employee;
import com.selnotro.atwork.infrastructure.model.user.User;
import com.selnotro.atwork.infrastructure.shared.LoginUserInfo;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * The server's user endpoints. Each call runs on the calling thread (the managers call them from
 * their background tasks) and gives the HttpResult with its parsed status in resultResponse.
 */
public class UserApi {

    /** The relations kept on the server per user. */
    public static final String RELATION_STARS = "stars";
    public static final String RELATION_FRIENDS = "friends";

    /**
     * The class holds no mutable fields, so this one instance serves every caller.
     */
    private static final UserApi sInstance = new UserApi();

    private static final Gson sGson = new Gson();

    public static UserApi getInstance() {
        return sInstance;
    }

    /**
     * Read afresh on each request, so a token replaced after a password change through
     * ModifyPasswordResponse.saveToken is used by the next call.
     */
    private static String token(Context context) {
        return LoginUserInfo.getInstance().getLoginUserAccessToken(context);
    }

    private static String loginUserId(Context context) {
        return LoginUserInfo.getInstance().getLoginUserId(context);
    }

    /**
     * The body is parsed whatever the HTTP outcome; ResponseParser gives null for a missing or
     * non-JSON body, so the attached response can be null and callers must check it.
     */
    private static HttpResult parsed(HttpResult result) {
        return result.setResultResponse(ResponseParser.parse(result.result, BasicResponseJSON.class));
    }

    private static String encode(String text) {
        try {
            // Null becomes an empty query, and the text is form-encoded so spaces and reserved
            // characters survive in the URL, e.g. "a b&c" becomes "a+b%26c".
            return URLEncoder.encode(null == text ? "" : text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this branch is not expected to run.
            throw new IllegalStateException(e);
        }
    }

    /** The reply's result as the given type, or null. */
    public static <T> T result(HttpResult result, Type type) {
        // getResultJson gives null when the body is null, is not JSON, is not an object or has no
        // result key; a result of JSON null arrives as the text "null", which Gson maps to null.
        String json = JsonResultUtil.getResultJson(result.result);
        return null == json ? null : sGson.<T>fromJson(json, type);
    }

    public HttpResult queryUser(Context context, String userId) {
        return parsed(HttpRequester.getInstance().get(String.format(UrlConstantManager.getInstance().getUserUrl(), userId, token(context))));
    }

    public HttpResult searchUsers(Context context, String keyword) {
        return parsed(HttpRequester.getInstance().get(String.format(UrlConstantManager.getInstance().getUserSearchUrl(), encode(keyword), token(context))));
    }

    /** Changes the login user's own fields; body: the fields to set. */
    public HttpResult updateUser(Context context, String body) {
        // Same URL pattern as queryUser but filled with the login user's own id, so only the
        // signed-in user's record is changed by this PUT.
        return parsed(HttpRequester.getInstance().put(String.format(UrlConstantManager.getInstance().getUserUrl(), loginUserId(context), token(context)), body));
    }

    /** The login user's starred contacts or friends (RELATION_*). */
    public HttpResult queryRelations(Context context, String relation) {
        // Placeholders in order: login user id, relation (RELATION_STARS or RELATION_FRIENDS),
        // token.
        return parsed(HttpRequester.getInstance().get(String.format(UrlConstantManager.getInstance().getUserRelationsUrl(), loginUserId(context), relation, token(context))));
    }

    /** Adds (or removes) the user to (from) the login user's starred contacts or friends. */
    public HttpResult setRelation(Context context, String relation, String userId, boolean add) {
        String url = String.format(UrlConstantManager.getInstance().getUserRelationUrl(), loginUserId(context), relation, userId, token(context));
        // Adding is a PUT with an empty JSON object as body; removing is a DELETE on the same URL,
        // which names the target user either way.
        return parsed(add ? HttpRequester.getInstance().put(url, "{}") : HttpRequester.getInstance().delete(url));
    }

    /** The user's employee records in every organization the login user may see. */
    public HttpResult queryUserEmployees(Context context, String userId) {
        return parsed(HttpRequester.getInstance().get(String.format(UrlConstantManager.getInstance().getUserEmployeesUrl(), userId, token(context))));
    }

    /** Whether the login user may chat with the user. */
    public HttpResult checkTalkAuth(Context context, String userId) {
        return parsed(HttpRequester.getInstance().get(String.format(UrlConstantManager.getInstance().getTalkAuthUrl(), loginUserId(context), userId, token(context))));
    }

    /** Asks which of the users (params: {"user_ids":[...]}) are online. */
    public HttpResult query(Context context, String params) {
        // Only the token goes in the URL; the user ids travel in the POST body.
        String url = String.format(UrlConstantManager.getInstance().getOnlineStatusUrl(), LoginUserInfo.getInstance().getLoginUserAccessToken(context));
        HttpResult result = HttpRequester.getInstance().post(url, params);
        return result.setResultResponse(ResponseParser.parse(result.result, BasicResponseJSON.class));
    }

    public static User toUser(HttpResult result) {
        return result(result, User.class);
    }

    public static List<User> toUsers(HttpResult result) {
        // The anonymous TypeToken subclass keeps the generic List<User> type, which Gson needs to
        // build User elements.
        List<User> users = result(result, new TypeToken<List<User>>() {}.getType());
        // A missing result becomes a new empty list, so callers can iterate without a null check.
        return null == users ? new ArrayList<>() : users;
    }

    public static List<Employee> toEmployees(HttpResult result) {
        List<Employee> employees = result(result, new TypeToken<List<Employee>>() {}.getType());
        return null == employees ? new ArrayList<>() : employees;
    }

    public interface UserCallback {
        void onSuccess(@NonNull User user);

        void onFailure(int errorCode, String errorMsg);
    }

    public interface UserListCallback {
        void onSuccess(Object... objects);

        void onFail(int errorCode, String errorMsg);
    }

    public interface UserUpdateCallback {
        void success();

        void onFailure(int errorCode, String errorMsg);
    }

    /** Success or the error of a settings change. */
    public interface UserSettingCallback {
        void onSuccess();

        void onFailure(int errorCode, String errorMsg);
    }

    /** Changes the login password; both passwords go encrypted as the login sends them. */
    public void modifyPassword(Context context, String userId, String oldPassword, String newPassword, ApiCallback2<ModifyPasswordResponse> callback) {
        JsonObject body = new JsonObject();
        // A null old password is sent as an empty string without encryption, while the new
        // password is always encrypted; both are encrypted on the calling thread before the task
        // is queued.
        body.addProperty("old_password", null == oldPassword ? "" : PasswordEncryptor.Companion.encryptPassword(context, null, oldPassword));
        body.addProperty("new_password", PasswordEncryptor.Companion.encryptPassword(context, null, newPassword));
        String url = String.format(UrlConstantManager.getInstance().getModifyPasswordUrl(), userId, LoginUserInfo.getInstance().getLoginUserAccessToken(context));
        // The request runs on the shared thread pool, so this method returns at once and the
        // callback fires later on the main thread.
        ThreadPoolHolder.getExecutor().execute(() -> {
            HttpResult result = HttpRequester.getInstance().post(url, body.toString());
            // When isSuccess is false the body is not parsed, and an unparsable body also leaves
            // response null; both cases reach the last branch below.
            ModifyPasswordResponse response = result.isSuccess() ? ResponseParser.parse(result.result, ModifyPasswordResponse.class) : null;
            AtworkApplication.runOnMainThread(() -> {
                // Status 0 is the server's success code; the response may carry a new login token,
                // which this method does not save.
                if (null != response && 0 == response.status) {
                    callback.onSuccess(response);
                } else if (null != response) {
                    callback.onFailure(response.status, response.message);
                } else {
                    // Without a parsed reply, a negative statusCode such as -5 is reported as -1,
                    // while a code such as 500 is passed on as 500, each with result.error.
                    callback.onFailure(result.statusCode < 0 ? -1 : result.statusCode, result.error);
                }
            });
        });
    }
}
