package com.selnotro.atwork.manager;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.api.sdk.user.UserApi;
import com.selnotro.atwork.infrastructure.model.user.User;
import com.selnotro.atwork.manager.model.AvatarRequestBuilder;

/**
 * The bing hub: the new-bing banner (shown by NewBingNoticeFloatPopService) and the titles it
 * shows.
 */
public class FloatWindowManager {

    /** The banner service's action that removes the banner. */
    public static final String ACTION_KILL_BING_FLOAT_VIEW = "action_kill_bing_float_view";

    private static final FloatWindowManager sInstance = new FloatWindowManager();

    public static FloatWindowManager getInstance() {
        return sInstance;
    }

    /** Closes the banner, if one is shown. */
    public void dismissFloatWindow() {
        LocalBroadcastManager.getInstance(AtworkApplication.baseContext).sendBroadcast(new Intent(ACTION_KILL_BING_FLOAT_VIEW));
    }

    /**
     * Looks the sender up and shows the request's title in its view: the name, or the name in the
     * title format. The view keeps its text until the name is known.
     */
    public void displayTitle(AvatarRequestBuilder request) {
        if (null == request.mNameView || null == request.mUserId) {
            return;
        }
        request.mNameView.setTag(request.mUserId);
        UserManager.getInstance().loadUser(AtworkApplication.baseContext, request.mUserId, request.mDomainId, new UserApi.UserCallback() {
            @Override
            public void onSuccess(@NonNull User user) {
                // the view may show someone else's message by now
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
