package com.selnotro.atwork.utils;

import android.content.Context;

import com.selnotro.atwork.api.sdk.user.UserApi;
import com.selnotro.atwork.infrastructure.model.ShowListItem;
import com.selnotro.atwork.infrastructure.model.user.User;
import com.selnotro.atwork.manager.UserManager;

import java.util.List;

/**
 * Loads the people of a read/unread list.
 */
public class ReadStatusHelper {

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
}
