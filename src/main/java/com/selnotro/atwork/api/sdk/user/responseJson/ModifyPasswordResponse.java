package com.selnotro.atwork.api.sdk.user.responseJson;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.selnotro.atwork.api.sdk.model.BasicResponseJSON;
import com.selnotro.atwork.infrastructure.shared.LoginUserInfo;

/**
 * Reply to a password change: a new login token when the server keeps the user signed in.
 */
public class ModifyPasswordResponse extends BasicResponseJSON {

    @SerializedName("result")
    public LoginToken mLoginToken;

    public static class LoginToken {
        @SerializedName("user_id")
        public String mUserId;

        @SerializedName("access_token")
        public String mAccessToken;
    }

    public void saveToken(Context context) {
        LoginUserInfo.getInstance().setLoginToken(context, mLoginToken.mUserId, mLoginToken.mAccessToken);
    }
}
