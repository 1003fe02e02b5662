/*
 * Keeps the login user's discussions in an in-memory list, in DiscussionCache and in the
 * discussion and member tables behind DiscussionDao and DiscussionMemberDao. Look-ups try the
 * cache, then the database, and, when asked, the server. Server operations go through run: it
 * sends the request on the shared executor, applies a successful reply to the local copies on that
 * same thread, and only then calls back on the main thread, so the callback sees the stored
 * result. Replies that carry a discussion are stored whole through store; exit and dismiss drop
 * the local copy through forget.
 */
package com.selnotro.atwork.manager;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.api.sdk.ApiCallback;
import com.velbevan.threadpool.ThreadPoolHolder;
import com.velbevan.db.service.dao.DiscussionDao;
import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import com.selnotro.atwork.api.sdk.discussion.DiscussionApi;
import com.selnotro.atwork.api.sdk.discussion.DiscussionAsyncNetService;
import com.selnotro.atwork.api.sdk.net.HttpResult;
import com.selnotro.atwork.api.sdk.user.UserApi;
import com.selnotro.atwork.infrastructure.model.SessionType;
import com.selnotro.atwork.infrastructure.model.ShowListItem;
import com.selnotro.atwork.infrastructure.model.discussion.Discussion;
import com.selnotro.atwork.infrastructure.model.discussion.DiscussionMember;
import com.selnotro.atwork.infrastructure.shared.LoginUserInfo;
import com.selnotro.atwork.modules.chat.activity.ChatDetailActivity;
import com.selnotro.atwork.modules.chat.model.SessionBuilder;
import com.selnotro.atwork.modules.chat.session.SessionManager;
import com.selnotro.atwork.store.DiscussionStore;
import com.selnotro.atwork.utils.ErrorHandleUtil;
import com.velbevan.cache.DiscussionCache;
import com.velbevan.db.service.dao.DiscussionMemberDao;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The login user's discussions (group chats) held in memory.
 */
public class DiscussionManager {

    private static final DiscussionManager sInstance = new DiscussionManager();

    /**
     * A CopyOnWriteArrayList, so readers on the main thread and writers on the executor can share
     * it, and removeDiscussionById can remove entries while it iterates. getCachedDiscussions
     * hands out this live list, not a copy, so callers see later changes.
     */
    private final List<Discussion> mDiscussions = new CopyOnWriteArrayList<>();

    public static DiscussionManager getInstance() {
        return sInstance;
    }

    /**
     * Replaces the whole content. Between clear and addAll, another thread can briefly see an
     * empty list.
     */
    public void cacheDiscussions(List<Discussion> discussions) {
        mDiscussions.clear();
        mDiscussions.addAll(discussions);
    }

    public List<Discussion> getCachedDiscussions() {
        return mDiscussions;
    }

    /**
     * Removes every entry with the id, not just the first. The copy-on-write iterator walks a
     * snapshot, so removing inside the loop raises no ConcurrentModificationException.
     */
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
    public void queryDiscussion(Context context, String discussionId, DiscussionApi.DiscussionCallback2 callback) {
        // A cache hit answers at once on the calling thread. A miss answers later on the main
        // thread, after the database read on the executor.
        Discussion cached = DiscussionCache.getInstance().getDiscussion(discussionId);
        if (null != cached) {
            callback.onSuccess(cached);
            return;
        }
        Handler main = new Handler(Looper.getMainLooper());
        ThreadPoolHolder.getExecutor().execute(() -> {
            Discussion discussion = DiscussionDao.getInstance().queryById(discussionId);
            main.post(() -> {
                if (null == discussion) {
                    // 404 is the code this method uses for a discussion that is neither cached nor
                    // in the database.
                    callback.onFail(404, "no such discussion: " + discussionId);
                } else {
                    // A database hit is put into the cache, so the next query for the same id is
                    // answered synchronously.
                    DiscussionCache.getInstance().addDiscussion(discussion);
                    callback.onSuccess(discussion);
                }
            });
        });
    }

    /** Joins the discussion a scanned code names; the joined discussion is stored (cache, database). */
    @SuppressLint("StaticFieldLeak")
    public void joinByQrCode(Context context, com.selnotro.atwork.api.sdk.qrcode.responseModel.WorkplusQrCodeInfo info, DiscussionApi.DiscussionCallback callback) {
        // The application context is captured instead of the caller's, so the background task does
        // not hold on to an activity.
        Context appContext = context.getApplicationContext();
        new AsyncTask<Void, Void, HttpResult>() {
            @Override
            protected HttpResult doInBackground(Void... voids) {
                HttpResult httpResult = DiscussionApi.getInstance().joinByQrCodeSync(appContext, info);
                if (httpResult.isRequestSuccess()) {
                    // Storing happens in doInBackground, before onPostExecute calls success, so
                    // whatever the callback reads already finds the joined discussion in the
                    // cache, the tables and the list.
                    store(discussionOf(httpResult));
                }
                return httpResult;
            }

            @Override
            protected void onPostExecute(HttpResult httpResult) {
                if (httpResult.isRequestSuccess()) {
                    callback.success();
                } else if (null != httpResult.resultResponse) {
                    // The server's own status and message are preferred. Only when no parsed
                    // response exists are the HTTP status code and error text passed on.
                    callback.networkFail(httpResult.resultResponse.status, httpResult.resultResponse.message);
                } else {
                    callback.networkFail(httpResult.statusCode, httpResult.error);
                }
            }
        }.executeOnExecutor(ThreadPoolHolder.getExecutor());
    }

    /** Enters the builder's session and opens its chat. */
    public void startChat(Context context, SessionBuilder builder) {
        // The session is entered before the chat screen starts, so it already exists when the
        // screen opens it by identifier.
        SessionManager.getInstance().enterSession(builder);
        context.startActivity(ChatDetailActivity.getIntent(context, builder.getIdentifier()));
    }

    /** Keeps the discussions in memory and stores them in the discussions table (off the main thread). */
    public void saveDiscussions(Context context, List<Discussion> discussions) {
        // The memory list is replaced right away. The database insert runs later on the executor,
        // so a database read made right after this call may not see the new rows yet.
        cacheDiscussions(discussions);
        ThreadPoolHolder.getExecutor().execute(() -> DiscussionDao.getInstance().insertDiscussions(discussions));
    }

    /**
     * The discussion with its members from the server (kept locally), else with the member ids from
     * memory or the local store; an error when none has it.
     */
    public void queryDiscussion(Context context, String discussionId, DiscussionAsyncNetService.DiscussionCallback2 callback) {
        // This asks the server first. Any failure, network or server side, falls back to the local
        // copy, so a success here may carry data the server no longer has. The two callback types
        // differ: local misses end in onError, not onFail.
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

    private void queryLocalDiscussion(String discussionId, DiscussionAsyncNetService.DiscussionCallback2 callback) {
        // The discussion comes from DiscussionStore, and its member ids from the member table on
        // the executor. Members are attached and initMembers runs on the main thread, just before
        // onSuccess.
        DiscussionStore.getInstance().loadDiscussion(discussionId, discussion -> {
            if (null == discussion) {
                // With no local row there is nothing to attach members to, so the lookup ends with
                // 404 and no message.
                callback.onError(404, null);
                return;
            }
            ThreadPoolHolder.getExecutor().execute(() -> {
                List<String> members = DiscussionMemberDao.getInstance().queryMemberIds(discussionId);
                AtworkApplication.runOnMainThread(() -> {
                    discussion.mMemberList = DiscussionMember.fromUserIds(members);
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
    public Discussion getDiscussion(Context context, String discussionId, boolean queryServer) {
        // Unlike the callback queries, this one may do a blocking database read on the calling
        // thread. The queryServer flag is not read here.
        Discussion cached = DiscussionCache.getInstance().getDiscussion(discussionId);
        if (null != cached) {
            return cached;
        }
        return DiscussionDao.getInstance().queryById(discussionId);
    }

    /** Why a discussion request failed: the server's status, else the HTTP error. */
    private static int errorCode(HttpResult httpResult) {
        // With no parsed server response, the code is the fixed ErrorHandleUtil.NETWORK_ERROR
        // rather than the HTTP status, while the message still comes from the HTTP error text.
        return null != httpResult.resultResponse ? httpResult.resultResponse.status : ErrorHandleUtil.NETWORK_ERROR;
    }

    private static String errorMsg(HttpResult httpResult) {
        return null != httpResult.resultResponse ? httpResult.resultResponse.message : httpResult.error;
    }

    /** A request run on the executor; what follows a success runs there too, the answer on the main thread. */
    private interface Request {
        HttpResult send();
    }

    private interface Answer {
        void onSuccess(HttpResult httpResult);
    }

    private interface Failure {
        void onFail(int errorCode, String errorMsg);
    }

    /**
     * The order is send, then inBackground (only on success, and skipped when null), then one
     * main-thread call: onMain on success, else failure. onMain and failure must not be null.
     * inBackground runs on the executor, so database and cache writes stay off the main thread.
     */
    private void run(Request request, Answer inBackground, Answer onMain, Failure failure) {
        ThreadPoolHolder.getExecutor().execute(() -> {
            HttpResult httpResult = request.send();
            if (httpResult.isRequestSuccess() && null != inBackground) {
                inBackground.onSuccess(httpResult);
            }
            AtworkApplication.runOnMainThread(() -> {
                if (httpResult.isRequestSuccess()) {
                    onMain.onSuccess(httpResult);
                } else {
                    failure.onFail(errorCode(httpResult), errorMsg(httpResult));
                }
            });
        });
    }

    /**
     * Casts the reply to DiscussionResponse and runs initMembers on its discussion. The background
     * and main steps each call this on the same response, so initMembers runs on that discussion
     * twice.
     */
    private static Discussion discussionOf(HttpResult httpResult) {
        return ((DiscussionApi.DiscussionResponse) httpResult.resultResponse).mDiscussion.initMembers();
    }

    /** Keeps the discussion with its members in the cache and the local tables (on the calling thread). */
    private void store(Discussion discussion) {
        // The member rows are deleted before the new ids are inserted, so members the server
        // dropped do not linger. For example, stored members a,b,c and a reply with a,c leave
        // exactly a,c.
        DiscussionDao.getInstance().insertDiscussions(Collections.singletonList(discussion));
        DiscussionMemberDao.getInstance().deleteMembers(discussion.id);
        List<String> userIds = new ArrayList<>();
        for (DiscussionMember member : discussion.mMemberList) {
            userIds.add(member.mUserId);
        }
        DiscussionMemberDao.getInstance().insertMembers(discussion.id, userIds);
        DiscussionCache.getInstance().addDiscussion(discussion);
        // The old list entry is removed before the new object is added, so the list holds one
        // entry per id, now at the end of the list.
        removeDiscussionById(discussion.id);
        mDiscussions.add(discussion);
    }

    /** Drops the discussion from the cache and the local tables (on the calling thread). */
    private void forget(String discussionId) {
        // Cleans every local copy the store step writes: the cache, the memory list, the
        // discussion row (through DiscussionStore) and the member rows.
        DiscussionCache.getInstance().removeById(discussionId);
        removeDiscussionById(discussionId);
        DiscussionStore.getInstance().deleteDiscussionLocally(discussionId);
        DiscussionMemberDao.getInstance().deleteMembers(discussionId);
    }

    /**
     * The discussion with its members: from the server when asked (stored locally on success), else
     * as the two-argument query finds it locally.
     */
    public void queryDiscussion(Context context, String discussionId, boolean queryServer, DiscussionApi.DiscussionCallback2 callback) {
        // With no server look-up, the overload taking DiscussionApi.DiscussionCallback2 answers
        // from the cache or the database.
        if (!queryServer) {
            queryDiscussion(context, discussionId, callback);
            return;
        }
        Context appContext = context.getApplicationContext();
        run(() -> DiscussionApi.getInstance().queryDiscussionSync(appContext, discussionId),
                httpResult -> store(discussionOf(httpResult)),
                httpResult -> callback.onSuccess(discussionOf(httpResult)),
                callback::onFail);
    }

    /** A new discussion of the login user and the items; stored locally and entered as a session. */
    public void createDiscussion(Context context, List<ShowListItem> items, boolean enterSession, DiscussionApi.DiscussionCreateCallback callback) {
        Context appContext = context.getApplicationContext();
        List<String> userIds = new ArrayList<>();
        // Duplicate ids are dropped and first-seen order is kept. For example, items a,b,a send
        // a,b. The request's first argument is null.
        for (ShowListItem item : items) {
            if (!userIds.contains(item.getId())) {
                userIds.add(item.getId());
            }
        }
        run(() -> DiscussionApi.getInstance().createDiscussionSync(appContext, null, userIds),
                httpResult -> store(discussionOf(httpResult)),
                httpResult -> {
                    Discussion discussion = discussionOf(httpResult);
                    // The session is entered before onSuccess, so the caller can open the chat
                    // straight away.
                    if (enterSession) {
                        SessionManager.getInstance().enterSession(
                                SessionBuilder.create(SessionType.Discussion, discussion).setOrgId(discussion.mOrgId));
                    }
                    callback.onSuccess(discussion);
                },
                callback::onFailure);
    }

    public void addMembers(Context context, String discussionId, List<ShowListItem> items, DiscussionApi.DiscussionCallback callback) {
        Context appContext = context.getApplicationContext();
        List<String> userIds = new ArrayList<>();
        // Ids are not de-duplicated here. The discussion the server returns replaces the stored
        // members.
        for (ShowListItem item : items) {
            userIds.add(item.getId());
        }
        run(() -> DiscussionApi.getInstance().addMembersSync(appContext, discussionId, userIds),
                httpResult -> store(discussionOf(httpResult)),
                httpResult -> callback.success(),
                callback::networkFail);
    }

    public void removeMember(Context context, String discussionId, ShowListItem item, DiscussionApi.DiscussionCallback callback) {
        Context appContext = context.getApplicationContext();
        run(() -> DiscussionApi.getInstance().removeMemberSync(appContext, discussionId, item.getId()),
                httpResult -> {
                    // The reply's discussion is not used. The local member ids are re-read, the
                    // removed id is dropped (List.remove drops its first occurrence), and the rows
                    // are rewritten.
                    List<String> userIds = DiscussionMemberDao.getInstance().queryMemberIds(discussionId);
                    userIds.remove(item.getId());
                    DiscussionMemberDao.getInstance().deleteMembers(discussionId);
                    DiscussionMemberDao.getInstance().insertMembers(discussionId, userIds);
                    Discussion cached = DiscussionCache.getInstance().getDiscussion(discussionId);
                    // Only a cached discussion with a member list is changed in memory. Without
                    // one, just the member table changes.
                    if (null != cached && null != cached.mMemberList) {
                        ArrayList<DiscussionMember> kept = new ArrayList<>();
                        for (DiscussionMember member : cached.mMemberList) {
                            if (!item.getId().equals(member.mUserId)) {
                                kept.add(member);
                            }
                        }
                        cached.mMemberList = kept;
                        // initMembers runs again on the filtered list, and the cached object
                        // replaces the memory list's entry, moving it to the end.
                        cached.initMembers();
                        removeDiscussionById(discussionId);
                        mDiscussions.add(cached);
                    }
                },
                httpResult -> callback.success(),
                callback::networkFail);
    }

    /** The user leaves the discussion; its session and local copy go. */
    public void exitDiscussion(Context context, String userId, String discussionId, DiscussionApi.DiscussionCallback callback) {
        Context appContext = context.getApplicationContext();
        // Leaving is a member removal with the given user id. Local data is dropped in the
        // background, and the session is deleted on the main thread before success.
        run(() -> DiscussionApi.getInstance().removeMemberSync(appContext, discussionId, userId),
                httpResult -> forget(discussionId),
                httpResult -> {
                    SessionManager.getInstance().deleteSession(discussionId);
                    callback.success();
                },
                callback::networkFail);
    }

    /** The owner dismisses the discussion; its session and local copy go. */
    public void dismissDiscussion(Context context, String discussionId, DiscussionApi.DiscussionCallback callback) {
        Context appContext = context.getApplicationContext();
        // Same local clean-up as exitDiscussion, but through the dismiss request.
        run(() -> DiscussionApi.getInstance().dismissDiscussionSync(appContext, discussionId),
                httpResult -> forget(discussionId),
                httpResult -> {
                    SessionManager.getInstance().deleteSession(discussionId);
                    callback.success();
                },
                callback::networkFail);
    }

    /** Hands the owner on to the item; the discussion object takes the new owner. */
    public void transferOwner(Context context, Discussion discussion, ShowListItem item, ApiCallback callback) {
        setOwner(context, discussion, item.getId(), callback);
    }

    /** Makes the login user the owner of an ownerless discussion. */
    public void setDiscussionOwner(Context context, Discussion discussion, ApiCallback callback) {
        setOwner(context, discussion, LoginUserInfo.getInstance().getLoginUserId(context), callback);
    }

    /**
     * The server's discussion is stored, and its owner is also copied onto the caller's object.
     * That object may not be the one stored, and it still needs the new owner.
     */
    private void setOwner(Context context, Discussion discussion, String userId, ApiCallback callback) {
        Context appContext = context.getApplicationContext();
        run(() -> DiscussionApi.getInstance().setOwnerSync(appContext, discussion.id, userId),
                httpResult -> store(discussionOf(httpResult)),
                httpResult -> {
                    discussion.owner = discussionOf(httpResult).owner;
                    callback.onSuccess();
                },
                callback::onFailure);
    }

    /** Saves the discussion's name, avatar and description. */
    public void updateDiscussion(Context context, Discussion discussion, DiscussionApi.DiscussionCallback callback) {
        Context appContext = context.getApplicationContext();
        // Sends the caller's whole discussion object. The discussion the server returns is what
        // gets stored.
        run(() -> DiscussionApi.getInstance().updateDiscussionSync(appContext, discussion),
                httpResult -> store(discussionOf(httpResult)),
                httpResult -> callback.success(),
                callback::networkFail);
    }

    /** Gets the discussion's settings from the server. */
    public interface DiscussionSettingsListener {
        void onSettings(@Nullable com.selnotro.atwork.api.sdk.discussion.responseJson.DiscussionSettingsResponse response);
    }

    /** The server's settings of the discussion; null when they could not be had. */
    public void loadDiscussionSettings(Context context, String discussionId, DiscussionSettingsListener listener) {
        Context appContext = context.getApplicationContext();
        // There is no background step, so nothing is stored locally. Any failure reaches the
        // listener as null, and its code and message are discarded.
        run(() -> DiscussionApi.getInstance().querySettingsSync(appContext, discussionId),
                null,
                httpResult -> listener.onSettings(((com.selnotro.atwork.api.sdk.discussion.responseJson.DiscussionSettingsResponse.Json) httpResult.resultResponse).mResult),
                (errorCode, errorMsg) -> listener.onSettings(null));
    }

    public void updateDiscussionSettings(Context context, String discussionId, com.selnotro.atwork.api.sdk.discussion.requestJson.DiscussionSettingsRequest request, UserApi.UserSettingCallback callback) {
        Context appContext = context.getApplicationContext();
        // Settings changes are only sent. No local copy is updated, and failures pass the code and
        // message straight on.
        run(() -> DiscussionApi.getInstance().updateSettingsSync(appContext, discussionId, request),
                null,
                httpResult -> callback.onSuccess(),
                callback::onFailure);
    }
}
