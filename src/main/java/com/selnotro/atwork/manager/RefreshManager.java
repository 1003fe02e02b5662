/*
 * Debounces refreshes of the login user's starred contacts. scheduleRefresh posts one delayed task
 * to the main looper. When it fires, a background task fetches the stars relation from the server,
 * stores the users, and then passes the list to RelationshipStore on the main thread.
 */
package com.selnotro.atwork.manager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import com.selnotro.atwork.api.sdk.net.HttpResult;
import com.selnotro.atwork.api.sdk.user.UserApi;
import com.selnotro.atwork.infrastructure.model.user.User;
import com.selnotro.atwork.store.RelationshipStore;
import com.velbevan.db.service.dao.UserDao;
import com.velbevan.threadpool.ThreadPoolHolder;

import java.util.List;

/**
 * Refreshes the contacts the contacts tab lists: the login user's starred contacts, fetched from
 * the server and stored as the local users; the tab reloads on the data-changed broadcast.
 */
public class RefreshManager {

    private static final RefreshManager sInstance = new RefreshManager();

    /**
     * Posts to the main looper, so the delayed task and the mScheduled reset run on the main
     * thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * True from posting until the task runs, and calls in between are dropped: calls at 0 ms and
     * 200 ms with a delay of 1000 give one refresh at about 1000 ms.
     */
    private boolean mScheduled = false;

    public static RefreshManager getInstance() {
        return sInstance;
    }

    /** Refreshes after the delay (ms); a refresh already waiting takes this one's place. */
    public void scheduleRefresh(Context context, long delay) {
        if (mScheduled) {
            return;
        }
        mScheduled = true;
        Context app = context.getApplicationContext();
        mHandler.postDelayed(() -> {
            // Cleared before the fetch starts, so a call made during the fetch schedules another
            // refresh.
            mScheduled = false;
            syncStarContacts(app);
        }, delay);
    }

    @SuppressLint("StaticFieldLeak")
    private void syncStarContacts(Context context) {
        new AsyncTask<Void, Void, List<User>>() {
            @Override
            protected List<User> doInBackground(Void... voids) {
                HttpResult result = UserApi.getInstance().queryRelations(context, UserApi.RELATION_STARS);
                // A failed request returns null, which leaves the stored users and relationships
                // untouched.
                if (!result.isRequestSuccess()) {
                    return null;
                }
                List<User> users = UserApi.toUsers(result);
                // Users are stored before onPostExecute updates the relationships on the main
                // thread.
                UserDao.getInstance().replaceUsers(users);
                return users;
            }

            @Override
            protected void onPostExecute(List<User> users) {
                if (null != users) {
                    RelationshipStore.getInstance().updateUserRelationships(context, users, false);
                }
            }
        }.executeOnExecutor(ThreadPoolHolder.getExecutor());
    }
}
