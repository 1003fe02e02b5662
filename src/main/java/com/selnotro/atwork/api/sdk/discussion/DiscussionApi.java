package com.selnotro.atwork.api.sdk.discussion;

import com.selnotro.atwork.infrastructure.model.discussion.Discussion;

import java.util.List;

/**
 * The server's discussion (group chat) endpoints; this part holds the callbacks the stores use.
 */
public class DiscussionApi {

    private static final DiscussionApi sInstance = new DiscussionApi();

    public static DiscussionApi getInstance() {
        return sInstance;
    }

    public interface DiscussionListCallback {
        void onDiscussionSuccess(List<Discussion> discussions);
    }

    /** One discussion, or the error of the query. */
    public interface DiscussionCallback2 {
        void onSuccess(@android.support.annotation.NonNull Discussion discussion);

        void onFail(int errorCode, String errorMsg);
    }

    /** Success or the error of a discussion change. */
    public interface DiscussionCallback {
        void success();

        void networkFail(int errorCode, String errorMsg);
    }

    /** The login user's discussions from the server (on the calling thread); null when the request fails. */
    public List<Discussion> queryMyDiscussionsSync(android.content.Context context) {
        String url = String.format(com.selnotro.atwork.api.sdk.UrlConstantManager.getInstance().getDiscussionsUrl(),
                com.selnotro.atwork.infrastructure.shared.LoginUserInfo.getInstance().getLoginUserAccessToken(context));
        com.selnotro.atwork.api.sdk.net.HttpResult httpResult = com.selnotro.atwork.api.sdk.net.HttpRequester.getInstance().get(url);
        if (!httpResult.isSuccess()) {
            return null;
        }
        DiscussionListResponse response = com.selnotro.atwork.api.sdk.util.ResponseParser.parse(httpResult.result, DiscussionListResponse.class);
        return null == response || 0 != response.status ? null : response.mDiscussions;
    }

    /** Joins the discussion the scanned code names (on the calling thread). */
    public com.selnotro.atwork.api.sdk.net.HttpResult joinByQrCodeSync(android.content.Context context, com.selnotro.atwork.api.sdk.qrcode.responseModel.WorkplusQrCodeInfo info) {
        String url = String.format(com.selnotro.atwork.api.sdk.UrlConstantManager.getInstance().getJoinDiscussionByQrCodeUrl(), info.getDiscussionId(), info.mToken,
                com.selnotro.atwork.infrastructure.shared.LoginUserInfo.getInstance().getLoginUserAccessToken(context));
        com.selnotro.atwork.api.sdk.net.HttpResult httpResult = com.selnotro.atwork.api.sdk.net.HttpRequester.getInstance().post(url, "{}");
        if (httpResult.isSuccess()) {
            httpResult.setResultResponse(com.selnotro.atwork.api.sdk.util.ResponseParser.parse(httpResult.result, DiscussionResponse.class));
        }
        return httpResult;
    }

    public static class DiscussionListResponse extends com.selnotro.atwork.api.sdk.model.BasicResponseJSON {
        @com.google.gson.annotations.SerializedName("result")
        public List<Discussion> mDiscussions;
    }

    public static class DiscussionResponse extends com.selnotro.atwork.api.sdk.model.BasicResponseJSON {
        @com.google.gson.annotations.SerializedName("result")
        public Discussion mDiscussion;
    }

    /** A new discussion, or the error of its creation. */
    public interface DiscussionCreateCallback {
        void onSuccess(@android.support.annotation.Nullable Discussion discussion);

        void onFailure(int errorCode, String errorMsg);
    }

    private static String token(android.content.Context context) {
        return com.selnotro.atwork.infrastructure.shared.LoginUserInfo.getInstance().getLoginUserAccessToken(context);
    }

    private static com.selnotro.atwork.api.sdk.UrlConstantManager urls() {
        return com.selnotro.atwork.api.sdk.UrlConstantManager.getInstance();
    }

    /** Sends the request (on the calling thread) and parses a successful reply as the type. */
    private static com.selnotro.atwork.api.sdk.net.HttpResult send(String method, String url, Object body, Class<? extends com.selnotro.atwork.api.sdk.model.BasicResponseJSON> type) {
        com.selnotro.atwork.api.sdk.net.HttpRequester requester = com.selnotro.atwork.api.sdk.net.HttpRequester.getInstance();
        String json = null == body ? "{}" : new com.google.gson.Gson().toJson(body);
        com.selnotro.atwork.api.sdk.net.HttpResult httpResult;
        if ("GET".equals(method)) {
            httpResult = requester.get(url);
        } else if ("PUT".equals(method)) {
            httpResult = requester.put(url, json);
        } else if ("DELETE".equals(method)) {
            httpResult = requester.delete(url);
        } else {
            httpResult = requester.post(url, json);
        }
        if (httpResult.isSuccess()) {
            httpResult.setResultResponse(com.selnotro.atwork.api.sdk.util.ResponseParser.parse(httpResult.result, type));
        }
        return httpResult;
    }

    /** One discussion with its members. */
    public com.selnotro.atwork.api.sdk.net.HttpResult queryDiscussionSync(android.content.Context context, String discussionId) {
        return send("GET", String.format(urls().getDiscussionUrl(), discussionId, token(context)), null, DiscussionResponse.class);
    }

    /** A discussion of the login user and these users. */
    public com.selnotro.atwork.api.sdk.net.HttpResult createDiscussionSync(android.content.Context context, String name, List<String> userIds) {
        java.util.Map<String, Object> body = new java.util.HashMap<>();
        body.put("name", name);
        body.put("members", userIds);
        return send("POST", String.format(urls().getDiscussionsUrl(), token(context)), body, DiscussionResponse.class);
    }

    public com.selnotro.atwork.api.sdk.net.HttpResult addMembersSync(android.content.Context context, String discussionId, List<String> userIds) {
        return send("POST", String.format(urls().getDiscussionMembersUrl(), discussionId, token(context)),
                java.util.Collections.singletonMap("members", userIds), DiscussionResponse.class);
    }

    /** Removes the member; the login user's own id leaves the discussion. */
    public com.selnotro.atwork.api.sdk.net.HttpResult removeMemberSync(android.content.Context context, String discussionId, String userId) {
        return send("DELETE", String.format(urls().getDiscussionMemberUrl(), discussionId, userId, token(context)), null, com.selnotro.atwork.api.sdk.model.BasicResponseJSON.class);
    }

    /** Hands the owner on to the user (or claims an ownerless discussion for the login user). */
    public com.selnotro.atwork.api.sdk.net.HttpResult setOwnerSync(android.content.Context context, String discussionId, String userId) {
        return send("POST", String.format(urls().getDiscussionOwnerUrl(), discussionId, token(context)),
                java.util.Collections.singletonMap("user_id", userId), DiscussionResponse.class);
    }

    /** Saves name, avatar and description. */
    public com.selnotro.atwork.api.sdk.net.HttpResult updateDiscussionSync(android.content.Context context, Discussion discussion) {
        java.util.Map<String, Object> body = new java.util.HashMap<>();
        body.put("name", discussion.mName);
        body.put("avatar", discussion.mAvatar);
        body.put("description", discussion.description);
        return send("PUT", String.format(urls().getDiscussionUrl(), discussion.id, token(context)), body, DiscussionResponse.class);
    }

    public com.selnotro.atwork.api.sdk.net.HttpResult dismissDiscussionSync(android.content.Context context, String discussionId) {
        return send("DELETE", String.format(urls().getDiscussionUrl(), discussionId, token(context)), null, com.selnotro.atwork.api.sdk.model.BasicResponseJSON.class);
    }

    public com.selnotro.atwork.api.sdk.net.HttpResult querySettingsSync(android.content.Context context, String discussionId) {
        return send("GET", String.format(urls().getDiscussionSettingsUrl(), discussionId, token(context)), null,
                com.selnotro.atwork.api.sdk.discussion.responseJson.DiscussionSettingsResponse.Json.class);
    }

    public com.selnotro.atwork.api.sdk.net.HttpResult updateSettingsSync(android.content.Context context, String discussionId, com.selnotro.atwork.api.sdk.discussion.requestJson.DiscussionSettingsRequest request) {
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
    public void queryReadOrUnread(android.content.Context context, String type, String messageId, ReadOrUnreadCallback callback) {
        android.content.Context appContext = context.getApplicationContext();
        com.velbevan.threadpool.ThreadPoolHolder.getExecutor().execute(() -> {
            com.selnotro.atwork.api.sdk.net.HttpResult httpResult = send("GET", String.format(urls().getMessageReadsUrl(), messageId, type, token(appContext)), null,
                    com.selnotro.atwork.api.sdk.discussion.responseJson.QueryReadOrUnreadResponseJson.class);
            com.selnotro.atwork.AtworkApplication.runOnMainThread(() -> {
                if (httpResult.isRequestSuccess()) {
                    callback.onLoaded(((com.selnotro.atwork.api.sdk.discussion.responseJson.QueryReadOrUnreadResponseJson) httpResult.resultResponse).result);
                } else if (null != httpResult.resultResponse) {
                    com.selnotro.atwork.utils.ErrorHandleUtil.handleError(httpResult.resultResponse.status, httpResult.resultResponse.message);
                } else {
                    com.selnotro.atwork.utils.ErrorHandleUtil.handleError(com.selnotro.atwork.utils.ErrorHandleUtil.NETWORK_ERROR, null);
                }
            });
        });
    }
}
