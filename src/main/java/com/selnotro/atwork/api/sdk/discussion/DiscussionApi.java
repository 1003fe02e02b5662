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
}
