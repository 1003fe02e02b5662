package com.selnotro.atwork.manager;

import com.velbevan.threadpool.ThreadPoolHolder;
import com.velbevan.db.service.dao.DiscussionDao;
import android.content.Context;
import android.support.annotation.NonNull;
import com.selnotro.atwork.api.sdk.discussion.DiscussionApi;
import com.selnotro.atwork.infrastructure.model.discussion.Discussion;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The login user's discussions (group chats) held in memory.
 */
public class DiscussionManager {

    private static final DiscussionManager sInstance = new DiscussionManager();

    private final List<Discussion> mDiscussions = new CopyOnWriteArrayList<>();

    public static DiscussionManager getInstance() {
        return sInstance;
    }

    public void cacheDiscussions(List<Discussion> discussions) {
        mDiscussions.clear();
        mDiscussions.addAll(discussions);
    }

    public List<Discussion> getCachedDiscussions() {
        return mDiscussions;
    }

    public void removeDiscussionById(String discussionId) {
        for (Discussion discussion : mDiscussions) {
            if (discussion.id.equals(discussionId)) {
                mDiscussions.remove(discussion);
            }
        }
    }

    public void clear() {
        mDiscussions.clear();
    }

    /** The discussion from the cache, else from the database (on the executor); answers on the main thread. */
    public void queryDiscussion(android.content.Context context, String discussionId, com.selnotro.atwork.api.sdk.discussion.DiscussionApi.DiscussionCallback2 callback) {
        Discussion cached = com.velbevan.cache.DiscussionCache.getInstance().getDiscussion(discussionId);
        if (null != cached) {
            callback.onSuccess(cached);
            return;
        }
        android.os.Handler main = new android.os.Handler(android.os.Looper.getMainLooper());
        com.velbevan.threadpool.ThreadPoolHolder.getExecutor().execute(() -> {
            Discussion discussion = com.velbevan.db.service.dao.DiscussionDao.getInstance().queryById(discussionId);
            main.post(() -> {
                if (null == discussion) {
                    callback.onFail(404, "no such discussion: " + discussionId);
                } else {
                    com.velbevan.cache.DiscussionCache.getInstance().addDiscussion(discussion);
                    callback.onSuccess(discussion);
                }
            });
        });
    }

    /** Joins the discussion a scanned code names; the joined discussion is stored (cache, database). */
    @android.annotation.SuppressLint("StaticFieldLeak")
    public void joinByQrCode(android.content.Context context, com.selnotro.atwork.api.sdk.qrcode.responseModel.WorkplusQrCodeInfo info, com.selnotro.atwork.api.sdk.discussion.DiscussionApi.DiscussionCallback callback) {
        android.content.Context appContext = context.getApplicationContext();
        new android.os.AsyncTask<Void, Void, com.selnotro.atwork.api.sdk.net.HttpResult>() {
            @Override
            protected com.selnotro.atwork.api.sdk.net.HttpResult doInBackground(Void... voids) {
                com.selnotro.atwork.api.sdk.net.HttpResult httpResult = com.selnotro.atwork.api.sdk.discussion.DiscussionApi.getInstance().joinByQrCodeSync(appContext, info);
                if (httpResult.isRequestSuccess()) {
                    Discussion discussion = ((com.selnotro.atwork.api.sdk.discussion.DiscussionApi.DiscussionResponse) httpResult.resultResponse).mDiscussion;
                    com.velbevan.db.service.dao.DiscussionDao.getInstance().insertDiscussions(java.util.Collections.singletonList(discussion));
                    com.velbevan.db.service.dao.DiscussionMemberDao.getInstance().insertMembers(discussion.id,
                            java.util.Collections.singletonList(com.selnotro.atwork.infrastructure.shared.LoginUserInfo.getInstance().getLoginUserId(appContext)));
                }
                return httpResult;
            }

            @Override
            protected void onPostExecute(com.selnotro.atwork.api.sdk.net.HttpResult httpResult) {
                if (httpResult.isRequestSuccess()) {
                    callback.success();
                } else if (null != httpResult.resultResponse) {
                    callback.networkFail(httpResult.resultResponse.status, httpResult.resultResponse.message);
                } else {
                    callback.networkFail(httpResult.statusCode, httpResult.error);
                }
            }
        }.executeOnExecutor(com.velbevan.threadpool.ThreadPoolHolder.getExecutor());
    }

    /** Enters the builder's session and opens its chat. */
    public void startChat(android.content.Context context, com.selnotro.atwork.modules.chat.model.SessionBuilder builder) {
        com.selnotro.atwork.modules.chat.session.SessionManager.getInstance().enterSession(builder);
        context.startActivity(com.selnotro.atwork.modules.chat.activity.ChatDetailActivity.getIntent(context, builder.getIdentifier()));
    }

    /** Keeps the discussions in memory and stores them in the discussions table (off the main thread). */
    public void saveDiscussions(Context context, List<Discussion> discussions) {
        cacheDiscussions(discussions);
        ThreadPoolHolder.getExecutor().execute(() -> DiscussionDao.getInstance().insertDiscussions(discussions));
    }

    /**
     * The discussion with its members from the server (kept locally), else with the member ids from
     * memory or the local store; an error when none has it.
     */
    public void queryDiscussion(android.content.Context context, String discussionId, com.selnotro.atwork.api.sdk.discussion.DiscussionAsyncNetService.DiscussionCallback2 callback) {
        queryDiscussion(context, discussionId, true, new DiscussionApi.DiscussionCallback2() {
            @Override
            public void onSuccess(@NonNull Discussion discussion) {
                callback.onSuccess(discussion);
            }

            @Override
            public void onFail(int errorCode, String errorMsg) {
                queryLocalDiscussion(discussionId, callback);
            }
        });
    }

    private void queryLocalDiscussion(String discussionId, com.selnotro.atwork.api.sdk.discussion.DiscussionAsyncNetService.DiscussionCallback2 callback) {
        com.selnotro.atwork.store.DiscussionStore.getInstance().loadDiscussion(discussionId, discussion -> {
            if (null == discussion) {
                callback.onError(404, null);
                return;
            }
            com.velbevan.threadpool.ThreadPoolHolder.getExecutor().execute(() -> {
                java.util.List<String> members = com.velbevan.db.service.dao.DiscussionMemberDao.getInstance().queryMemberIds(discussionId);
                com.selnotro.atwork.AtworkApplication.runOnMainThread(() -> {
                    discussion.mMemberList = com.selnotro.atwork.infrastructure.model.discussion.DiscussionMember.fromUserIds(members);
                    discussion.initMembers();
                    callback.onSuccess(discussion);
                });
            });
        });
    }

    /**
     * The discussion from the cache, else from the database, on the calling thread; null when
     * neither has it. The flag asks for a server look-up, which no caller wants yet.
     */
    public Discussion getDiscussion(android.content.Context context, String discussionId, boolean queryServer) {
        Discussion cached = com.velbevan.cache.DiscussionCache.getInstance().getDiscussion(discussionId);
        if (null != cached) {
            return cached;
        }
        return com.velbevan.db.service.dao.DiscussionDao.getInstance().queryById(discussionId);
    }

    /** Why a discussion request failed: the server's status, else the HTTP error. */
    private static int errorCode(com.selnotro.atwork.api.sdk.net.HttpResult httpResult) {
        return null != httpResult.resultResponse ? httpResult.resultResponse.status : com.selnotro.atwork.utils.ErrorHandleUtil.NETWORK_ERROR;
    }

    private static String errorMsg(com.selnotro.atwork.api.sdk.net.HttpResult httpResult) {
        return null != httpResult.resultResponse ? httpResult.resultResponse.message : httpResult.error;
    }

    /** A request run on the executor; what follows a success runs there too, the answer on the main thread. */
    private interface Request {
        com.selnotro.atwork.api.sdk.net.HttpResult send();
    }

    private interface Answer {
        void onSuccess(com.selnotro.atwork.api.sdk.net.HttpResult httpResult);
    }

    private interface Failure {
        void onFail(int errorCode, String errorMsg);
    }

    private void run(Request request, Answer inBackground, Answer onMain, Failure failure) {
        ThreadPoolHolder.getExecutor().execute(() -> {
            com.selnotro.atwork.api.sdk.net.HttpResult httpResult = request.send();
            if (httpResult.isRequestSuccess() && null != inBackground) {
                inBackground.onSuccess(httpResult);
            }
            com.selnotro.atwork.AtworkApplication.runOnMainThread(() -> {
                if (httpResult.isRequestSuccess()) {
                    onMain.onSuccess(httpResult);
                } else {
                    failure.onFail(errorCode(httpResult), errorMsg(httpResult));
                }
            });
        });
    }

    private static Discussion discussionOf(com.selnotro.atwork.api.sdk.net.HttpResult httpResult) {
        return ((com.selnotro.atwork.api.sdk.discussion.DiscussionApi.DiscussionResponse) httpResult.resultResponse).mDiscussion.initMembers();
    }

    /** Keeps the discussion with its members in the cache and the local tables (on the calling thread). */
    private void store(Discussion discussion) {
        DiscussionDao.getInstance().insertDiscussions(java.util.Collections.singletonList(discussion));
        com.velbevan.db.service.dao.DiscussionMemberDao.getInstance().deleteMembers(discussion.id);
        List<String> userIds = new java.util.ArrayList<>();
        for (com.selnotro.atwork.infrastructure.model.discussion.DiscussionMember member : discussion.mMemberList) {
            userIds.add(member.mUserId);
        }
        com.velbevan.db.service.dao.DiscussionMemberDao.getInstance().insertMembers(discussion.id, userIds);
        com.velbevan.cache.DiscussionCache.getInstance().addDiscussion(discussion);
        removeDiscussionById(discussion.id);
        mDiscussions.add(discussion);
    }

    /** Drops the discussion from the cache and the local tables (on the calling thread). */
    private void forget(String discussionId) {
        com.velbevan.cache.DiscussionCache.getInstance().removeById(discussionId);
        removeDiscussionById(discussionId);
        com.selnotro.atwork.store.DiscussionStore.getInstance().deleteDiscussionLocally(discussionId);
        com.velbevan.db.service.dao.DiscussionMemberDao.getInstance().deleteMembers(discussionId);
    }

    /**
     * The discussion with its members: from the server when asked (stored locally on success), else
     * as the two-argument query finds it locally.
     */
    public void queryDiscussion(Context context, String discussionId, boolean queryServer, com.selnotro.atwork.api.sdk.discussion.DiscussionApi.DiscussionCallback2 callback) {
        if (!queryServer) {
            queryDiscussion(context, discussionId, callback);
            return;
        }
        Context appContext = context.getApplicationContext();
        run(() -> com.selnotro.atwork.api.sdk.discussion.DiscussionApi.getInstance().queryDiscussionSync(appContext, discussionId),
                httpResult -> store(discussionOf(httpResult)),
                httpResult -> callback.onSuccess(discussionOf(httpResult)),
                callback::onFail);
    }

    /** A new discussion of the login user and the items; stored locally and entered as a session. */
    public void createDiscussion(Context context, List<com.selnotro.atwork.infrastructure.model.ShowListItem> items, boolean enterSession, com.selnotro.atwork.api.sdk.discussion.DiscussionApi.DiscussionCreateCallback callback) {
        Context appContext = context.getApplicationContext();
        List<String> userIds = new java.util.ArrayList<>();
        for (com.selnotro.atwork.infrastructure.model.ShowListItem item : items) {
            if (!userIds.contains(item.getId())) {
                userIds.add(item.getId());
            }
        }
        run(() -> com.selnotro.atwork.api.sdk.discussion.DiscussionApi.getInstance().createDiscussionSync(appContext, null, userIds),
                httpResult -> store(discussionOf(httpResult)),
                httpResult -> {
                    Discussion discussion = discussionOf(httpResult);
                    if (enterSession) {
                        com.selnotro.atwork.modules.chat.session.SessionManager.getInstance().enterSession(
                                com.selnotro.atwork.modules.chat.model.SessionBuilder.create(com.selnotro.atwork.infrastructure.model.SessionType.Discussion, discussion).setOrgId(discussion.mOrgId));
                    }
                    callback.onSuccess(discussion);
                },
                callback::onFailure);
    }

    public void addMembers(Context context, String discussionId, List<com.selnotro.atwork.infrastructure.model.ShowListItem> items, com.selnotro.atwork.api.sdk.discussion.DiscussionApi.DiscussionCallback callback) {
        Context appContext = context.getApplicationContext();
        List<String> userIds = new java.util.ArrayList<>();
        for (com.selnotro.atwork.infrastructure.model.ShowListItem item : items) {
            userIds.add(item.getId());
        }
        run(() -> com.selnotro.atwork.api.sdk.discussion.DiscussionApi.getInstance().addMembersSync(appContext, discussionId, userIds),
                httpResult -> store(discussionOf(httpResult)),
                httpResult -> callback.success(),
                callback::networkFail);
    }

    public void removeMember(Context context, String discussionId, com.selnotro.atwork.infrastructure.model.ShowListItem item, com.selnotro.atwork.api.sdk.discussion.DiscussionApi.DiscussionCallback callback) {
        Context appContext = context.getApplicationContext();
        run(() -> com.selnotro.atwork.api.sdk.discussion.DiscussionApi.getInstance().removeMemberSync(appContext, discussionId, item.getId()),
                httpResult -> {
                    List<String> userIds = com.velbevan.db.service.dao.DiscussionMemberDao.getInstance().queryMemberIds(discussionId);
                    userIds.remove(item.getId());
                    com.velbevan.db.service.dao.DiscussionMemberDao.getInstance().deleteMembers(discussionId);
                    com.velbevan.db.service.dao.DiscussionMemberDao.getInstance().insertMembers(discussionId, userIds);
                },
                httpResult -> callback.success(),
                callback::networkFail);
    }

    /** The user leaves the discussion; its session and local copy go. */
    public void exitDiscussion(Context context, String userId, String discussionId, com.selnotro.atwork.api.sdk.discussion.DiscussionApi.DiscussionCallback callback) {
        Context appContext = context.getApplicationContext();
        run(() -> com.selnotro.atwork.api.sdk.discussion.DiscussionApi.getInstance().removeMemberSync(appContext, discussionId, userId),
                httpResult -> forget(discussionId),
                httpResult -> {
                    com.selnotro.atwork.modules.chat.session.SessionManager.getInstance().deleteSession(discussionId);
                    callback.success();
                },
                callback::networkFail);
    }

    /** The owner dismisses the discussion; its session and local copy go. */
    public void dismissDiscussion(Context context, String discussionId, com.selnotro.atwork.api.sdk.discussion.DiscussionApi.DiscussionCallback callback) {
        Context appContext = context.getApplicationContext();
        run(() -> com.selnotro.atwork.api.sdk.discussion.DiscussionApi.getInstance().dismissDiscussionSync(appContext, discussionId),
                httpResult -> forget(discussionId),
                httpResult -> {
                    com.selnotro.atwork.modules.chat.session.SessionManager.getInstance().deleteSession(discussionId);
                    callback.success();
                },
                callback::networkFail);
    }

    /** Hands the owner on to the item; the discussion object takes the new owner. */
    public void transferOwner(Context context, Discussion discussion, com.selnotro.atwork.infrastructure.model.ShowListItem item, com.selnotro.atwork.api.sdk.ApiCallback callback) {
        setOwner(context, discussion, item.getId(), callback);
    }

    /** Makes the login user the owner of an ownerless discussion. */
    public void setDiscussionOwner(Context context, Discussion discussion, com.selnotro.atwork.api.sdk.ApiCallback callback) {
        setOwner(context, discussion, com.selnotro.atwork.infrastructure.shared.LoginUserInfo.getInstance().getLoginUserId(context), callback);
    }

    private void setOwner(Context context, Discussion discussion, String userId, com.selnotro.atwork.api.sdk.ApiCallback callback) {
        Context appContext = context.getApplicationContext();
        run(() -> com.selnotro.atwork.api.sdk.discussion.DiscussionApi.getInstance().setOwnerSync(appContext, discussion.id, userId),
                httpResult -> store(discussionOf(httpResult)),
                httpResult -> {
                    discussion.owner = discussionOf(httpResult).owner;
                    callback.onSuccess();
                },
                callback::onFailure);
    }

    /** Saves the discussion's name, avatar and description. */
    public void updateDiscussion(Context context, Discussion discussion, com.selnotro.atwork.api.sdk.discussion.DiscussionApi.DiscussionCallback callback) {
        Context appContext = context.getApplicationContext();
        run(() -> com.selnotro.atwork.api.sdk.discussion.DiscussionApi.getInstance().updateDiscussionSync(appContext, discussion),
                httpResult -> store(discussionOf(httpResult)),
                httpResult -> callback.success(),
                callback::networkFail);
    }

    /** Gets the discussion's settings from the server. */
    public interface DiscussionSettingsListener {
        void onSettings(@android.support.annotation.Nullable com.selnotro.atwork.api.sdk.discussion.responseJson.DiscussionSettingsResponse response);
    }

    /** The server's settings of the discussion; null when they could not be had. */
    public void loadDiscussionSettings(Context context, String discussionId, DiscussionSettingsListener listener) {
        Context appContext = context.getApplicationContext();
        run(() -> com.selnotro.atwork.api.sdk.discussion.DiscussionApi.getInstance().querySettingsSync(appContext, discussionId),
                null,
                httpResult -> listener.onSettings(((com.selnotro.atwork.api.sdk.discussion.responseJson.DiscussionSettingsResponse.Json) httpResult.resultResponse).mResult),
                (errorCode, errorMsg) -> listener.onSettings(null));
    }

    public void updateDiscussionSettings(Context context, String discussionId, com.selnotro.atwork.api.sdk.discussion.requestJson.DiscussionSettingsRequest request, com.selnotro.atwork.api.sdk.user.UserApi2.UserSettingCallback callback) {
        Context appContext = context.getApplicationContext();
        run(() -> com.selnotro.atwork.api.sdk.discussion.DiscussionApi.getInstance().updateSettingsSync(appContext, discussionId, request),
                null,
                httpResult -> callback.onSuccess(),
                callback::onFailure);
    }
}
