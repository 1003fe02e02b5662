package com.selnotro.atwork.manager;

import android.content.Context;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.api.sdk.net.HttpResult;
import com.selnotro.atwork.api.sdk.user.UserApi;
import com.selnotro.atwork.infrastructure.model.user.User;
import com.selnotro.atwork.infrastructure.shared.LoginUserInfo;
import com.velbevan.threadpool.ThreadPoolHolder;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Provisional copy by wt-3 of wt-4's UserManager: the members the login flow calls
 * (fetchLoginUser, getUserById, updateUser), over an in-memory cache. wt-4's file replaces this
 * one; these members go at its end.
 */
public class UserManager {

    private static final UserManager sInstance = new UserManager();

    private final Map<String, User> mUsers = new ConcurrentHashMap<>();

    public static UserManager getInstance() {
        return sInstance;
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
                    callback.onFailure(result.statusCode < 0 ? -1 : result.statusCode, result.error);
                }
            });
        });
    }

    /** The user as last stored, or null. */
    public User getUserById(String userId) {
        return null == userId ? null : mUsers.get(userId);
    }

    public void updateUser(User user) {
        mUsers.put(user.mUserId, user);
    }
}
