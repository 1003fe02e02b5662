/*
 * Singleton that saves, searches and updates users in UserDao, doing the work on the shared
 * BaseDao executor. updateUserProfile and activateUser follow one pattern: read the user
 * synchronously through UserManager on the worker thread, change fields in place, refresh chat,
 * then save the object back. Both set the status to "ACTIVATED". updateUserProfile also renames
 * the session found for the org code. searchUsers hands its keyword back with the results.
 */
package com.selnotro.atwork.store;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.support.annotation.NonNull;

import com.velbevan.db.service.BaseDao;
import com.velbevan.db.service.dao.UserDao;
import com.selnotro.atwork.infrastructure.model.Session;
import com.selnotro.atwork.infrastructure.model.user.User;
import com.selnotro.atwork.infrastructure.utils.StringUtils;
import com.selnotro.atwork.manager.UserManager;
import com.selnotro.atwork.modules.chat.article.ChatRefresher;
import com.selnotro.atwork.modules.chat.session.SessionManager;

import java.util.List;

public class UserStore extends BaseDao {
    private static final String TAG = "f";
    private static UserStore INSTANCE = new UserStore();

    private UserStore() {

    }

    public static UserStore getInstance() {
        return INSTANCE;
    }

    public void saveUser(final User user) {
        AsyncTask<Void, Void, Boolean> asyncTask = new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                return UserDao.getInstance().saveUser(user);
            }

        };

        asyncTask.executeOnExecutor(executor);
    }

    @SuppressLint("StaticFieldLeak")
    public void saveUsers(final List<User> userList, final int type) {
        AsyncTask<Void, Void, Boolean> asyncTask = new AsyncTask<Void, Void, Boolean>() {

            @Override
            protected Boolean doInBackground(Void... params) {
                return UserDao.getInstance().insertUsers(userList, type);
            }
        };
        asyncTask.executeOnExecutor(executor);
    }

    @NonNull
    public void searchUsers(final String keyword, final String orgId, final int type, final UserSearchCallback callback) {
        AsyncTask<Void, Void, List<User>> asyncTask = new AsyncTask<Void, Void, List<User>>() {
            @Override
            protected List<User> doInBackground(Void... params) {
                // keyword plays no part in the query, which uses orgId and type only; it comes
                // back with the result so the caller can match it to its request.
                return UserDao.getInstance().queryUsers(orgId, type);
            }

            @Override
            protected void onPostExecute(final List<User> userList) {
                deliverResult(userList);
            }

            private void deliverResult(final List<User> userList) {
                // No null check, so a callback is required.
                callback.searchSuccess(keyword, userList);
            }
        };
        asyncTask.executeOnExecutor(executor);
    }

    @SuppressLint("StaticFieldLeak")
    public void updateUserProfile(Context context, final String orgCode, final String userId, final String name, final String avatar) {
        // Empty name or org code returns before any task is created; userId and avatar are not
        // checked.
        if (StringUtils.isEmpty(name) || StringUtils.isEmpty(orgCode)) {
            return;
        }
        AsyncTask<Void, Void, Void> asyncTask = new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                User user = UserManager.getInstance().queryUserInSync(context, orgCode, userId);
                // Example: an activated user "Ann" with avatar "a.png" updated with ("Ann",
                // "a.png") is not written; with ("Ann", "b.png") it is.
                if (user != null && isProfileChanged(user, name, avatar)) {
                    user.mAvatar = avatar;
                    user.mName = name;
                    user.mStatus = "ACTIVATED";
                    // Changes the in-memory session object only; nothing in this method saves the
                    // session.
                    updateSessionName();
                    ChatRefresher.refresh(context, user);
                    // Saved after the session rename and chat refresh, all on the worker thread.
                    UserDao.getInstance().saveUser(user);
                }
                return null;
            }

            // An inactive user always counts as changed, so this path activates them. Name is
            // compared with equals on the argument; a null avatar only matches a null one.
            private boolean isProfileChanged(@NonNull User user, String name, String avatar) {
                if (!user.isActivated()) {
                    return true;
                }
                if (!name.equals(user.mName)) {
                    return true;
                }
                return avatar == null ? user.mAvatar != null : !avatar.equals(user.mAvatar);
            }

            private void updateSessionName() {
                // The lookup uses orgCode with a null second argument; userId plays no part in it.
                Session session = SessionManager.getInstance().findSession(orgCode, null);
                if (null != session) {
                    session.name = name;
                }
            }
        };
        asyncTask.executeOnExecutor(executor);
    }

    @SuppressLint("StaticFieldLeak")
    public void activateUser(Context context, final String orgCode, final String userId) {
        AsyncTask<Void, Void, Void> asyncTask = new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                User user = UserManager.getInstance().queryUserInSync(context, orgCode, userId);
                // Users already activated are left untouched, with no refresh and no write.
                if (user != null && !user.isActivated()) {
                    user.mStatus = "ACTIVATED";
                    ChatRefresher.refresh(context, user);
                    UserDao.getInstance().saveUser(user);
                }
                return null;
            }
        };
        asyncTask.executeOnExecutor(executor);
    }

    public interface UserSearchCallback {
        void searchSuccess(String keyword, List<User> userList);
    }
}
