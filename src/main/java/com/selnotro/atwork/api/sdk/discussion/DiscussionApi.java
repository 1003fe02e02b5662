/*
 * Wraps the server's discussion endpoints behind one shared instance. Most calls are synchronous:
 * they build a URL from a template plus the login user's access token, then pass through send.
 * send picks the HTTP verb, serializes the body with Gson and parses a successful reply into the
 * given BasicResponseJSON subtype stored on the HttpResult, which the caller then inspects.
 * queryMyDiscussionsSync instead returns the list itself, and queryReadOrUnread runs send on the
 * thread pool and delivers on the main thread.
 */
package com.selnotro.atwork.api.sdk.discussion;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.api.sdk.UrlConstantManager;
import com.selnotro.atwork.api.sdk.model.BasicResponseJSON;
import com.selnotro.atwork.api.sdk.net.HttpRequester;
import com.selnotro.atwork.api.sdk.net.HttpResult;
import com.selnotro.atwork.api.sdk.util.ResponseParser;
import com.selnotro.atwork.infrastructure.model.discussion.Discussion;
import com.selnotro.atwork.infrastructure.shared.LoginUserInfo;
import com.selnotro.atwork.utils.ErrorHandleUtil;
import com.velbevan.threadpool.ThreadPoolHolder;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The server's discussion (group chat) endpoints; this part holds the callbacks the stores use.
 */
public class DiscussionApi {

    /**
     * The class holds no instance fields, so every caller shares this one eagerly built object.
     */
    private static final DiscussionApi sInstance = new DiscussionApi();

    public static DiscussionApi getInstance() {
        return sInstance;
    }

    public interface DiscussionListCallback {
        void onDiscussionSuccess(List<Discussion> discussions);
    }

    /** One discussion, or the error of the query. */
    public interface DiscussionCallback2 {
        void onSuccess(@NonNull Discussion discussion);

        void onFail(int errorCode, String errorMsg);
    }

    /** Success or the error of a discussion change. */
    public interface DiscussionCallback {
        void success();

        void networkFail(int errorCode, String errorMsg);
    }

    /** The login user's discussions from the server (on the calling thread); null when the request fails. */
    public List<Discussion> queryMyDiscussionsSync(Context context) {
        String url = String.format(UrlConstantManager.getInstance().getDiscussionsUrl(),
                LoginUserInfo.getInstance().getLoginUserAccessToken(context));
        HttpResult httpResult = HttpRequester.getInstance().get(url);
        if (!httpResult.isSuccess()) {
            return null;
        }
        DiscussionListResponse response = ResponseParser.parse(httpResult.result, DiscussionListResponse.class);
        // Null covers an unparsable reply and a non-zero status alike, so callers can't tell those
        // apart from a failed request; an empty list comes back as is.
        return null == response || 0 != response.status ? null : response.mDiscussions;
    }

    /** Joins the discussion the scanned code names (on the calling thread). */
    public HttpResult joinByQrCodeSync(Context context, com.selnotro.atwork.api.sdk.qrcode.responseModel.WorkplusQrCodeInfo info) {
        // The template takes the discussion id from the code, then the code's token, then the
        // access token.
        String url = String.format(UrlConstantManager.getInstance().getJoinDiscussionByQrCodeUrl(), info.getDiscussionId(), info.mToken,
                LoginUserInfo.getInstance().getLoginUserAccessToken(context));
        // The join carries no data beyond the URL, so the body is an empty JSON object.
        HttpResult httpResult = HttpRequester.getInstance().post(url, "{}");
        if (httpResult.isSuccess()) {
            httpResult.setResultResponse(ResponseParser.parse(httpResult.result, DiscussionResponse.class));
        }
        return httpResult;
    }

    public static class DiscussionListResponse extends BasicResponseJSON {
        @SerializedName("result")
        public List<Discussion> mDiscussions;
    }

    public static class DiscussionResponse extends BasicResponseJSON {
        @SerializedName("result")
        public Discussion mDiscussion;
    }

    /** A new discussion, or the error of its creation. */
    public interface DiscussionCreateCallback {
        void onSuccess(@Nullable Discussion discussion);

        void onFailure(int errorCode, String errorMsg);
    }

    private static String token(Context context) {
        return LoginUserInfo.getInstance().getLoginUserAccessToken(context);
    }

    private static UrlConstantManager urls() {
        return UrlConstantManager.getInstance();
    }

    /** Sends the request (on the calling thread) and parses a successful reply as the type. */
    private static HttpResult send(String method, String url, Object body, Class<? extends BasicResponseJSON> type) {
        HttpRequester requester = HttpRequester.getInstance();
        // A null body is sent as "{}"; any other object, such as a map or a request class, is
        // serialized by Gson. GET and DELETE send no body at all.
        String json = null == body ? "{}" : new Gson().toJson(body);
        HttpResult httpResult;
        // The verb is matched exactly, so any other string, including a lowercase "get", falls
        // through to a POST.
        if ("GET".equals(method)) {
            httpResult = requester.get(url);
        } else if ("PUT".equals(method)) {
            httpResult = requester.put(url, json);
        } else if ("DELETE".equals(method)) {
            httpResult = requester.delete(url);
        } else {
            httpResult = requester.post(url, json);
        }
        // send sets resultResponse only for a successful request.
        if (httpResult.isSuccess()) {
            httpResult.setResultResponse(ResponseParser.parse(httpResult.result, type));
        }
        return httpResult;
    }

    /** One discussion with its members. */
    public HttpResult queryDiscussionSync(Context context, String discussionId) {
        // A GET with no body; the reply's result is parsed as one Discussion.
        return send("GET", String.format(urls().getDiscussionUrl(), discussionId, token(context)), null, DiscussionResponse.class);
    }

    /** A discussion of the login user and these users. */
    public HttpResult createDiscussionSync(Context context, String name, List<String> userIds) {
        // Sent as {"name": name, "members": userIds}; the login user is not added to the list
        // here.
        Map<String, Object> body = new HashMap<>();
        body.put("name", name);
        body.put("members", userIds);
        return send("POST", String.format(urls().getDiscussionsUrl(), token(context)), body, DiscussionResponse.class);
    }

    public HttpResult addMembersSync(Context context, String discussionId, List<String> userIds) {
        // The body is {"members": userIds}, and the reply is parsed as a Discussion.
        return send("POST", String.format(urls().getDiscussionMembersUrl(), discussionId, token(context)),
                Collections.singletonMap("members", userIds), DiscussionResponse.class);
    }

    /** Removes the member; the login user's own id leaves the discussion. */
    public HttpResult removeMemberSync(Context context, String discussionId, String userId) {
        // The user id sits in the URL path, and the reply is read only as a basic status and
        // message.
        return send("DELETE", String.format(urls().getDiscussionMemberUrl(), discussionId, userId, token(context)), null, BasicResponseJSON.class);
    }

    /** Hands the owner on to the user (or claims an ownerless discussion for the login user). */
    public HttpResult setOwnerSync(Context context, String discussionId, String userId) {
        return send("POST", String.format(urls().getDiscussionOwnerUrl(), discussionId, token(context)),
                Collections.singletonMap("user_id", userId), DiscussionResponse.class);
    }

    /** Saves name, avatar and description. */
    public HttpResult updateDiscussionSync(Context context, Discussion discussion) {
        // Only these three fields go out; the discussion's id selects the URL.
        Map<String, Object> body = new HashMap<>();
        body.put("name", discussion.mName);
        body.put("avatar", discussion.mAvatar);
        body.put("description", discussion.description);
        return send("PUT", String.format(urls().getDiscussionUrl(), discussion.id, token(context)), body, DiscussionResponse.class);
    }

    public HttpResult dismissDiscussionSync(Context context, String discussionId) {
        // A DELETE on the discussion's own URL; unlike removeMemberSync, it names no member.
        return send("DELETE", String.format(urls().getDiscussionUrl(), discussionId, token(context)), null, BasicResponseJSON.class);
    }

    public HttpResult querySettingsSync(Context context, String discussionId) {
        return send("GET", String.format(urls().getDiscussionSettingsUrl(), discussionId, token(context)), null,
                com.selnotro.atwork.api.sdk.discussion.responseJson.DiscussionSettingsResponse.Json.class);
    }

    public HttpResult updateSettingsSync(Context context, String discussionId, com.selnotro.atwork.api.sdk.discussion.requestJson.DiscussionSettingsRequest request) {
        // Gson serializes the settings request, which is POSTed to the same URL that
        // querySettingsSync reads.
        return send("POST", String.format(urls().getDiscussionSettingsUrl(), discussionId, token(context)), request,
                com.selnotro.atwork.api.sdk.discussion.responseJson.DiscussionSettingsResponse.Json.class);
    }

    /** The receivers who read a discussion message, or have not yet. */
    public interface ReadOrUnreadCallback {
        void onLoaded(List<com.selnotro.atwork.api.sdk.discussion.responseJson.QueryReadOrUnreadResponseJson.QueryReadUnreadResultJson> readOrUnread);
    }

    /**
     * Who read the message (type "Read") or not yet ("Unread"), on the main thread; a failed
     * request is told by a toast.
     */
    public void queryReadOrUnread(Context context, String type, String messageId, ReadOrUnreadCallback callback) {
        // Only the application context is used on the pool thread.
        Context appContext = context.getApplicationContext();
        ThreadPoolHolder.getExecutor().execute(() -> {
            // type goes into the URL after the message id, for example "Read" or "Unread".
            HttpResult httpResult = send("GET", String.format(urls().getMessageReadsUrl(), messageId, type, token(appContext)), null,
                    com.selnotro.atwork.api.sdk.discussion.responseJson.QueryReadOrUnreadResponseJson.class);
            AtworkApplication.runOnMainThread(() -> {
                // The callback runs only on success, so callers waiting on it get no call when the
                // request fails. A parsed error reply is shown through ErrorHandleUtil with the
                // server's status and message, and a request with nothing parsed is shown as
                // NETWORK_ERROR.
                if (httpResult.isRequestSuccess()) {
                    callback.onLoaded(((com.selnotro.atwork.api.sdk.discussion.responseJson.QueryReadOrUnreadResponseJson) httpResult.resultResponse).result);
                } else if (null != httpResult.resultResponse) {
                    ErrorHandleUtil.handleError(httpResult.resultResponse.status, httpResult.resultResponse.message);
                } else {
                    ErrorHandleUtil.handleError(ErrorHandleUtil.NETWORK_ERROR, null);
                }
            });
        });
    }
}
