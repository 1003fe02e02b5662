package com.selnotro.atwork.utils;

import android.support.annotation.NonNull;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.api.sdk.user.UserApi;
import com.selnotro.atwork.infrastructure.model.user.User;
import com.selnotro.atwork.manager.UserManager;
import com.selnotro.atwork.manager.model.AvatarRequestBuilder;

/**
 * Runs name requests: looks the user up (cache, local table, else the server) and shows the name
 * in the request's view. The view keeps its text until then.
 */
public class RequestExecutor {

    public static void execute(AvatarRequestBuilder request) {
        if (null == request.mNameView || null == request.mUserId) {
            return;
        }
        request.mNameView.setTag(request.mUserId);
        UserManager.getInstance().loadUser(AtworkApplication.baseContext, request.mUserId, request.mDomainId, new UserApi.UserCallback() {
            @Override
            public void onSuccess(@NonNull User user) {
                // the view may show someone else by now
                if (request.mUserId.equals(request.mNameView.getTag())) {
                    String name = user.getShowName();
                    request.mNameView.setText(null == request.mTitleFormat ? name : String.format(request.mTitleFormat, name));
                }
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
            }
        });
    }
}
