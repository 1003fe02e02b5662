package com.selnotro.atwork.api.sdk.user;

import android.content.Context;

import com.selnotro.atwork.api.sdk.UrlConstantManager;
import com.selnotro.atwork.api.sdk.model.BasicResponseJSON;
import com.selnotro.atwork.api.sdk.net.HttpRequester;
import com.selnotro.atwork.api.sdk.net.HttpResult;
import com.selnotro.atwork.api.sdk.util.ResponseParser;
import com.selnotro.atwork.infrastructure.shared.LoginUserInfo;

/**
 * User requests made on the calling thread; the reply's status is parsed into resultResponse.
 */
public class UserApi2 {

    private static final UserApi2 sInstance = new UserApi2();

    public static UserApi2 getInstance() {
        return sInstance;
    }

    /** Asks which of the users (params: {"user_ids":[...]}) are online. */
    public HttpResult query(Context context, String params) {
        String url = String.format(UrlConstantManager.getInstance().getOnlineStatusUrl(), LoginUserInfo.getInstance().getLoginUserAccessToken(context));
        HttpResult result = HttpRequester.getInstance().post(url, params);
        return result.setResultResponse(ResponseParser.parse(result.result, BasicResponseJSON.class));
    }

    /** Success or the error of a settings change. */
    public interface UserSettingCallback {
        void onSuccess();

        void onFailure(int errorCode, String errorMsg);
    }
}
