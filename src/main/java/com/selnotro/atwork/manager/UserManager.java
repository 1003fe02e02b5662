/*
 * Looks users up and changes them across three layers: the in-memory UserCache, the users table
 * through UserDao, and the server through UserApi. Lookups try the cache, then the table, then the
 * server, and most put what they find into the cache. Server-side changes (stars, friends,
 * profile) touch the cache and tables only when the request succeeds. Background work runs on the
 * shared ThreadPoolHolder executor, either as AsyncTasks whose onPostExecute calls back on the
 * main thread, or as plain tasks that post back with AtworkApplication.runOnMainThread.
 */
package com.selnotro.atwork.manager;

import com.selnotro.atwork.AtworkApplication;
import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;

import com.google.gson.Gson;
import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.api.sdk.net.HttpResult;
import com.selnotro.atwork.api.sdk.organization.OrganizationApi;
import com.selnotro.atwork.api.sdk.user.UserApi;
import com.selnotro.atwork.api.sdk.user.model.UserUpdateRequest;
import com.selnotro.atwork.infrastructure.BaseApplication;
import com.selnotro.atwork.infrastructure.model.Relationship;
import com.selnotro.atwork.infrastructure.model.user.User;
import com.selnotro.atwork.infrastructure.shared.LoginUserInfo;
import com.velbevan.cache.UserCache;
import com.velbevan.db.service.dao.RelationshipDao;
import com.velbevan.db.service.dao.UserDao;
import com.velbevan.threadpool.ThreadPoolHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * Users: the memory cache (UserCache), the users table and the server, in that order; the login
 * user's starred contacts and friends.
 */
public class UserManager {

    private static final UserManager sInstance = new UserManager();

    public static UserManager getInstance() {
        return sInstance;
    }

    /** The user from the cache or the users table, else from the server; on the calling thread. */
    public User queryUserInSync(Context context, String userId, String domainId) {
        User user = UserCache.getInstance().getUser(userId);
        if (null != user) {
            return user;
        }
        // The server is asked only when the table has no row; a table hit is also put into the
        // cache below.
        user = UserDao.getInstance().queryUser(userId);
        if (null == user) {
            // The request blocks the calling thread, so this method must be called off the main
            // thread.
            HttpResult result = UserApi.getInstance().queryUser(context, userId);
            if (result.isRequestSuccess()) {
                user = UserApi.toUser(result);
            }
        }
        if (null != user) {
            UserCache.getInstance().addUser(user);
        }
        return user;
    }

    /** Like queryUserInSync, on a background thread; the callback runs on the main thread. */
    @SuppressLint("StaticFieldLeak")
    public void loadUser(Context context, String userId, String domainId, UserApi.UserCallback callback) {
        // A cache hit calls back at once on the caller's thread, before loadUser returns.
        User cached = UserCache.getInstance().getUser(userId);
        if (null != cached) {
            callback.onSuccess(cached);
            return;
        }
        new AsyncTask<Void, Void, Object>() {
            @Override
            protected Object doInBackground(Void... voids) {
                User user = UserDao.getInstance().queryUser(userId);
                if (null != user) {
                    return user;
                }
                HttpResult result = UserApi.getInstance().queryUser(context, userId);
                // Returns either a User or the failed HttpResult, and onPostExecute tells them
                // apart by type: a table hit gives a User, a server error gives the HttpResult
                // that reaches onFailure.
                return result.isRequestSuccess() ? UserApi.toUser(result) : result;
            }

            @Override
            protected void onPostExecute(Object o) {
                if (o instanceof User) {
                    UserCache.getInstance().addUser((User) o);
                    callback.onSuccess((User) o);
                } else {
                    HttpResult result = (HttpResult) o;
                    callback.onFailure(OrganizationApi.errorCode(result), OrganizationApi.errorMessage(result));
                }
            }
        }.executeOnExecutor(ThreadPoolHolder.getExecutor());
    }

    /** Fetches the user from the server; objects[0] is the fresh user. */
    @SuppressLint("StaticFieldLeak")
    public void queryUserInfo(Context context, String userId, String domainId, UserApi.UserListCallback callback) {
        new AsyncTask<Void, Void, HttpResult>() {
            @Override
            protected HttpResult doInBackground(Void... voids) {
                // Always asks the server and ignores the cache and the table.
                return UserApi.getInstance().queryUser(context, userId);
            }

            @Override
            protected void onPostExecute(HttpResult result) {
                // A successful request whose body yields no user is treated as a failure.
                User user = result.isRequestSuccess() ? UserApi.toUser(result) : null;
                if (null != user) {
                    UserCache.getInstance().addUser(user);
                    callback.onSuccess(user);
                } else {
                    callback.onFail(OrganizationApi.errorCode(result), OrganizationApi.errorMessage(result));
                }
            }
        }.executeOnExecutor(ThreadPoolHolder.getExecutor());
    }

    /** Refreshes the cached user and, if the users table holds it, the stored one. */
    public void updateLocalUser(User user) {
        UserCache.getInstance().addUser(user);
        ThreadPoolHolder.getExecutor().execute(() -> {
            // Only an existing row is rewritten, so a user who was cached but never stored does
            // not gain a row.
            if (null != UserDao.getInstance().queryUser(user.mUserId)) {
                UserDao.getInstance().saveUser(user);
            }
        });
    }

    /** Stars (or un-stars) the user on the server, then in the users and relationships tables. */
    @SuppressLint("StaticFieldLeak")
    public void setFavorite(Context context, User user, boolean favorite, UserApi.UserUpdateCallback callback) {
        new AsyncTask<Void, Void, HttpResult>() {
            @Override
            protected HttpResult doInBackground(Void... voids) {
                HttpResult result = UserApi.getInstance().setRelation(context, UserApi.RELATION_STARS, user.mUserId, favorite);
                // The local tables change only after the server accepts the change. Starring saves
                // the user row and a TYPE_STAR relationship; un-starring deletes both.
                if (result.isRequestSuccess()) {
                    if (favorite) {
                        UserDao.getInstance().saveUser(user);
                        Relationship relationship = new Relationship();
                        relationship.mUserId = user.mUserId;
                        relationship.mType = Relationship.TYPE_STAR;
                        RelationshipDao.getInstance().insertRelationship(relationship);
                    } else {
                        RelationshipDao.getInstance().deleteRelation(user.mUserId, Relationship.TYPE_STAR);
                        UserDao.getInstance().deleteUser(user.mUserId);
                    }
                }
                return result;
            }

            @Override
            protected void onPostExecute(HttpResult result) {
                if (result.isRequestSuccess()) {
                    callback.success();
                } else {
                    callback.onFailure(OrganizationApi.errorCode(result), OrganizationApi.errorMessage(result));
                }
            }
        }.executeOnExecutor(ThreadPoolHolder.getExecutor());
    }

    /** Whether the user is the login user's friend, from the server (false when it can't be had). */
    @SuppressLint("StaticFieldLeak")
    public void checkIsFriend(String userId, OnCheckFriendListener listener) {
        // No context is passed in, so the application's base context is used.
        Context context = BaseApplication.baseContext;
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... voids) {
                HttpResult result = UserApi.getInstance().queryRelations(context, UserApi.RELATION_FRIENDS);
                if (!result.isRequestSuccess()) {
                    // When the server can't be reached, the stored TYPE_FRIEND rows answer
                    // instead.
                    return RelationshipDao.getInstance().queryUserIds(Relationship.TYPE_FRIEND).contains(userId);
                }
                for (User friend : UserApi.toUsers(result)) {
                    if (friend.mUserId.equals(userId)) {
                        return true;
                    }
                }
                return false;
            }

            @Override
            protected void onPostExecute(Boolean isFriend) {
                listener.onResult(isFriend);
            }
        }.executeOnExecutor(ThreadPoolHolder.getExecutor());
    }

    @SuppressLint("StaticFieldLeak")
    public void removeFriend(Context context, String domainId, String userId, DismissFriendCallback callback) {
        new AsyncTask<Void, Void, HttpResult>() {
            @Override
            protected HttpResult doInBackground(Void... voids) {
                HttpResult result = UserApi.getInstance().setRelation(context, UserApi.RELATION_FRIENDS, userId, false);
                if (result.isRequestSuccess()) {
                    // The friend relationship row is deleted only after the server succeeds; the
                    // user row is kept.
                    RelationshipDao.getInstance().deleteRelation(userId, Relationship.TYPE_FRIEND);
                }
                return result;
            }

            @Override
            protected void onPostExecute(HttpResult result) {
                if (result.isRequestSuccess()) {
                    callback.onSuccess();
                } else {
                    callback.onFail(OrganizationApi.errorCode(result), OrganizationApi.errorMessage(result));
                }
            }
        }.executeOnExecutor(ThreadPoolHolder.getExecutor());
    }

    /** Changes the login user's name (the type names the field for the caller's messages). */
    public void updateUserName(Context context, String type, UserUpdateRequest request, UserApi.UserUpdateCallback callback) {
        // Same request as updateUserInfo; type is passed through unchanged.
        updateUserInfo(context, type, request, callback);
    }

    /** Changes the login user's fields on the server, then the stored user. */
    @SuppressLint("StaticFieldLeak")
    public void updateUserInfo(Context context, String type, UserUpdateRequest request, UserApi.UserUpdateCallback callback) {
        new AsyncTask<Void, Void, HttpResult>() {
            @Override
            protected HttpResult doInBackground(Void... voids) {
                // The request is sent as a JSON body built by Gson. The user the server returns,
                // not the request, is cached and saved.
                HttpResult result = UserApi.getInstance().updateUser(context, new Gson().toJson(request));
                User user = result.isRequestSuccess() ? UserApi.toUser(result) : null;
                if (null != user) {
                    UserCache.getInstance().addUser(user);
                    UserDao.getInstance().saveUser(user);
                }
                return result;
            }

            @Override
            protected void onPostExecute(HttpResult result) {
                if (result.isRequestSuccess()) {
                    callback.success();
                } else {
                    callback.onFailure(OrganizationApi.errorCode(result), OrganizationApi.errorMessage(result));
                }
            }
        }.executeOnExecutor(ThreadPoolHolder.getExecutor());
    }

    public User getLoginUser(Context context) {
        // Reads the cache only; returns null if the login user has not been cached.
        return UserCache.getInstance().getUser(LoginUserInfo.getInstance().getLoginUserId(context));
    }

    public interface OnCheckFriendListener {
        void onResult(boolean isFriend);
    }

    public interface DismissFriendCallback {
        void onSuccess();

        void onFail(int errorCode, String errorMsg);
    }

    /** Fetches the login user from the server; the callback runs on the main thread. */
    public void fetchLoginUser(Context context, UserApi.UserCallback callback) {
        String userId = LoginUserInfo.getInstance().getLoginUserId(context);
        ThreadPoolHolder.getExecutor().execute(() -> {
            HttpResult result = UserApi.getInstance().queryUser(context, userId);
            User user = UserApi.toUser(result);
            AtworkApplication.runOnMainThread(() -> {
                if (null != user) {
                    callback.onSuccess(user);
                } else {
                    // Negative status codes are reported as -1 (e.g. -3 becomes -1); others pass
                    // through unchanged.
                    callback.onFailure(result.statusCode < 0 ? -1 : result.statusCode, result.error);
                }
            });
        });
    }

    /** The user from the cache or the users table, never from the server; null if neither has it. */
    public User queryUserLocally(String userId) {
        User user = UserCache.getInstance().getUser(userId);
        // Unlike queryUserInSync, a table hit is not added to the cache.
        return null != user ? user : UserDao.getInstance().queryUser(userId);
    }

    public void cacheUser(User user) {
        UserCache.getInstance().addUser(user);
    }

    /**
     * Stores the users (off the main thread) as the login user's friends, or else as the login
     * user's starred contacts.
     */
    public void saveUsers(Context context, List<User> users, boolean friends) {
        for (User user : users) {
            // The cache is updated at once, so reads see these users before the table write
            // finishes.
            UserCache.getInstance().addUser(user);
        }
        int type = friends ? Relationship.TYPE_FRIEND : Relationship.TYPE_STAR;
        ThreadPoolHolder.getExecutor().execute(() -> UserDao.getInstance().insertUsers(users, type));
    }

    /** The user as last stored in the cache, or null. */
    public User getUserById(String userId) {
        // Reads the cache only; a user held only in the table gives null.
        return null == userId ? null : UserCache.getInstance().getUser(userId);
    }

    /** Keeps the user in the cache and the users table. */
    public void updateUser(User user) {
        UserCache.getInstance().addUser(user);
        // Unlike updateLocalUser, the user row is written whether or not it existed.
        ThreadPoolHolder.getExecutor().execute(() -> UserDao.getInstance().saveUser(user));
    }

    /**
     * The users (objects[0]: a List of User, in the order of the ids) on a background thread, each
     * as queryUserInSync finds it; the callback runs on the main thread.
     *
     * @param skipMissing leave out the ids no user was found for, instead of failing
     */
    public void loadUserInfos(Context context, List<String> userIds, boolean skipMissing, UserApi.UserListCallback callback) {
        // The application context is used because the work outlives the caller.
        Context appContext = context.getApplicationContext();
        ThreadPoolHolder.getExecutor().execute(() -> {
            List<User> users = new ArrayList<>();
            String missing = null;
            for (String userId : userIds) {
                // Ids are resolved one after another, so each id missing from the cache and the
                // table costs a server round trip.
                User user = queryUserInSync(appContext, userId, null);
                if (null != user) {
                    users.add(user);
                } else if (null == missing) {
                    missing = userId;
                }
            }
            String notFound = missing;
            AtworkApplication.runOnMainThread(() -> {
                if (null != notFound && !skipMissing) {
                    callback.onFail(404, "no such user: " + notFound);
                } else {
                    callback.onSuccess(users);
                }
            });
        });
    }

    /** Like queryUserInfo, answering with the user alone. */
    public void queryUserInfo(Context context, String userId, String domainId, UserApi.UserCallback callback) {
        // Adapts the list callback; objects[0] is the user that queryUserInfo found.
        queryUserInfo(context, userId, domainId, new UserApi.UserListCallback() {
            @Override
            public void onSuccess(Object... objects) {
                callback.onSuccess((User) objects[0]);
            }

            @Override
            public void onFail(int errorCode, String errorMsg) {
                callback.onFailure(errorCode, errorMsg);
            }
        });
    }
}
