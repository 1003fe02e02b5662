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
