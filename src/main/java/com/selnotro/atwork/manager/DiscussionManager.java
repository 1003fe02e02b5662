package com.selnotro.atwork.manager;

import com.velbevan.threadpool.ThreadPoolHolder;
import com.velbevan.db.service.dao.DiscussionDao;
import android.content.Context;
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

    /** The discussion with its member ids, from memory or the local store; an error when neither has it. */
    public void queryDiscussion(android.content.Context context, String discussionId, com.selnotro.atwork.api.sdk.discussion.DiscussionAsyncNetService.DiscussionCallback2 callback) {
        com.selnotro.atwork.store.DiscussionStore.getInstance().loadDiscussion(discussionId, discussion -> {
            if (null == discussion) {
                callback.onError(404, null);
                return;
            }
            com.velbevan.threadpool.ThreadPoolHolder.getExecutor().execute(() -> {
                java.util.List<String> members = com.velbevan.db.service.dao.DiscussionMemberDao.getInstance().queryMemberIds(discussionId);
                com.selnotro.atwork.AtworkApplication.runOnMainThread(() -> {
                    discussion.mMemberList = members;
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
}
