package com.selnotro.atwork.utils;

import android.content.Context;
import com.selnotro.atwork.api.sdk.user.UserApi;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;

import com.selnotro.atwork.infrastructure.model.ShowListItem;
import com.selnotro.atwork.infrastructure.model.user.User;
import com.selnotro.atwork.manager.UserManager;
import com.velbevan.threadpool.ThreadPoolHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of a read / unread (confirmed / not confirmed) member list: the members' users, looked
 * up off the main thread (cache, users table, else the server).
 */
public class ReadStatusHelper {

    public interface ShowListItemsCallback {
        void onLoaded(List<ShowListItem> items);
    }

    /** The users of userIds, in that order (unknown ids left out); orgCode is the members' organization. */
    public static void loadShowListItems(Context context, List<String> userIds, String orgCode, ShowListItemsCallback callback) {
        Context app = context.getApplicationContext();
        List<String> ids = new ArrayList<>(userIds);
        ThreadPoolHolder.getExecutor().execute(() -> {
            List<ShowListItem> items = new ArrayList<>();
            for (String userId : ids) {
                User user = UserManager.getInstance().queryUserInSync(app, userId, null);
                if (null != user) {
                    items.add(user);
                }
            }
            new Handler(Looper.getMainLooper()).post(() -> callback.onLoaded(items));
        });
    }

    /** Answers with the people, as loaded. */
    public interface UsersListener {
        void onUsers(List<? extends ShowListItem> users);
    }

    /**
     * The users with these ids (those that can't be found are left out); the answer comes on the
     * main thread. orgCode names the discussion's organization (internal discussions).
     */
    public static void queryUsers(Context context, List<String> userIds, String orgCode, UsersListener listener) {
        UserManager.getInstance().loadUserInfos(context, userIds, true, new UserApi.UserListCallback() {
            @Override
            public void onSuccess(Object... objects) {
                listener.onUsers((List<User>) objects[0]);
            }

            @Override
            public void onFail(int errorCode, String errorMsg) {
                ErrorHandleUtil.handleError(errorCode, errorMsg);
            }
        });
    }

    /** Hears the user a message's sender turned out to be. */
    public interface OnUserSelectedListener {
        void onUserSelected(ShowListItem item);
    }

    /** Loads the user userId (domain domainId; orgCode: the organization the list is in) and hands her on, null when she can't be loaded. */
    public static void openUserInfo(Context context, String orgCode, String domainId, String userId, OnUserSelectedListener listener) {
        UserManager.getInstance().loadUser(context, userId, domainId, new UserApi.UserCallback() {
            @Override
            public void onSuccess(@NonNull User user) {
                listener.onUserSelected(user);
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                listener.onUserSelected(null);
            }
        });
    }
}
