/*
 * Singleton that runs discussion database reads and deletes away from the main thread. The
 * asynchronous methods wrap DAO work in an AsyncTask on the executor inherited from BaseDao. The
 * read methods hand their result to a caller-supplied callback from onPostExecute, so callbacks
 * run on the main thread. deleteDiscussionLocally is the synchronous core of deletion. It removes
 * the row first and only then clears the in-memory copies and member rows, so those copies stay
 * whenever the database delete reports failure.
 */
package com.selnotro.atwork.store;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;

import com.velbevan.cache.DiscussionCache;
import com.velbevan.db.service.BaseDao;
import com.velbevan.db.service.dao.DiscussionDao;
import com.velbevan.db.service.dao.DiscussionMemberDao;
import com.selnotro.atwork.api.sdk.discussion.DiscussionApi;
import com.selnotro.atwork.infrastructure.model.discussion.Discussion;
import com.selnotro.atwork.manager.DiscussionManager;

import java.util.List;

public class DiscussionStore extends BaseDao {
    private static final String TAG = "b";

    /**
     * Created eagerly when the class loads; with the private constructor, this is the one instance
     * callers can reach.
     */
    private static DiscussionStore INSTANCE = new DiscussionStore();

    private DiscussionStore() {

    }

    public static DiscussionStore getInstance() {
        return INSTANCE;
    }

    @SuppressLint("StaticFieldLeak")
    public void loadDiscussions(final Context context, final DiscussionApi.DiscussionListCallback callback) {
        // doInBackground runs on an executor thread and its return value reaches onPostExecute on
        // the main thread. The callback is called without a null check, so callers must pass one.
        AsyncTask<Void, Void, List<Discussion>> task = new AsyncTask<Void, Void, List<Discussion>>() {
            @Override
            protected List<Discussion> doInBackground(Void... params) {
                return DiscussionDao.getInstance().queryAll();
            }

            @Override
            protected void onPostExecute(List<Discussion> discussions) {
                callback.onDiscussionSuccess(discussions);
            }
        };
        // Every store in this package submits to the executor from BaseDao rather than calling
        // plain execute.
        task.executeOnExecutor(executor);
    }

    public void loadDiscussion(final String discussionId, final DiscussionCallback callback) {
        AsyncTask<Void, Void, Discussion> task = new AsyncTask<Void, Void, Discussion>() {
            @Override
            protected Discussion doInBackground(Void... params) {
                return DiscussionDao.getInstance().queryById(discussionId);
            }

            @Override
            protected void onPostExecute(Discussion discussion) {
                // No null check here either, so a callback is required.
                callback.onSuccess(discussion);
            }
        };
        task.executeOnExecutor(executor);
    }

    public void loadDiscussionList(final String cond, final DiscussionApi.DiscussionListCallback callback) {
        AsyncTask<Void, Void, List<Discussion>> task = new AsyncTask<Void, Void, List<Discussion>>() {
            @Override
            protected List<Discussion> doInBackground(Void... params) {
                return DiscussionDao.getInstance().queryByKey(cond);
            }

            @Override
            protected void onPostExecute(List<Discussion> discussions) {
                // Only this loader tolerates a null callback; the query still runs and its result
                // is dropped.
                if (callback == null) {
                    return;
                }

                callback.onDiscussionSuccess(discussions);
            }
        };
        task.executeOnExecutor(executor);
    }

    public void deleteDiscussionAsync(final String discussionId) {
        AsyncTask<Void, Void, Void> asyncTask = new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                // Reuses the synchronous delete, so cache and manager cleanup also happen on the
                // worker thread; the boolean result is discarded and no one is notified.
                deleteDiscussionLocally(discussionId);
                return null;
            }

        };
        asyncTask.executeOnExecutor(executor);
    }

    public boolean deleteDiscussionLocally(String discussionId) {
        // Order matters: the cache, manager and member rows are touched only after the discussion
        // row is gone, so a failed delete returns false with every copy left in place.
        boolean isSuccess = DiscussionDao.getInstance().deleteById(discussionId);
        if (isSuccess) {
            DiscussionCache.getInstance().removeById(discussionId);
            DiscussionManager.getInstance().removeDiscussionById(discussionId);
            DiscussionMemberDao.getInstance().deleteMembers(discussionId);
        }
        // Reflects only the discussion delete; the outcome of the member delete is not part of the
        // result.
        return isSuccess;
    }

    public void searchDiscussions(final String keyword, final String searchText, final DiscussionSearchCallback callback) {
        AsyncTask<Void, Void, List<Discussion>> task = new AsyncTask<Void, Void, List<Discussion>>() {
            @Override
            protected List<Discussion> doInBackground(Void... params) {
                // Only searchText reaches the DAO; keyword is carried unchanged to the callback so
                // a caller can tell which request a late result belongs to.
                return DiscussionDao.getInstance().searchByText(searchText);
            }

            @Override
            protected void onPostExecute(List<Discussion> discussions) {
                callback.searchDiscussionSuccess(keyword, discussions);
            }
        };
        task.executeOnExecutor(executor);
    }

    public interface DiscussionSearchCallback {
        void searchDiscussionSuccess(String keyword, List<Discussion> discussions);
    }

    public interface DiscussionCallback {
        void onSuccess(Discussion discussion);
    }
}
