package com.selnotro.atwork.infrastructure.shared;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

/**
 * The logged-in user's id and access token, kept in shared preferences.
 */
public class LoginUserInfo {

    private static final String SP_NAME = "login_user_info";
    private static final String KEY_USER_ID = "login_user_id";
    private static final String KEY_ACCESS_TOKEN = "login_user_access_token";

    private static final LoginUserInfo sInstance = new LoginUserInfo();

    public static LoginUserInfo getInstance() {
        return sInstance;
    }

    private SharedPreferences sp(Context context) {
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    /** Stores what a successful login returns. */
    public void setLoginToken(Context context, String userId, String accessToken) {
        sp(context).edit().putString(KEY_USER_ID, userId).putString(KEY_ACCESS_TOKEN, accessToken).apply();
    }

    public String getLoginUserId(Context context) {
        return sp(context).getString(KEY_USER_ID, "");
    }

    public String getLoginUserAccessToken(Context context) {
        return sp(context).getString(KEY_ACCESS_TOKEN, "");
    }

    public boolean isLogin(Context context) {
        return !TextUtils.isEmpty(getLoginUserAccessToken(context));
    }

    /** Logs out: the token goes; the user id stays so the account login screen can offer it. */
    public void clear(Context context) {
        sp(context).edit().remove(KEY_ACCESS_TOKEN).apply();
    }

    private static final String KEY_USER_NAME = "login_user_username";
    private static final String KEY_USER_DISPLAY_NAME = "login_user_display_name";

    /** The login user's account name, for the user's own folders; the user id until one is stored. */
    public String getLoginUserUserName(Context context) {
        return sp(context).getString(KEY_USER_NAME, getLoginUserId(context));
    }

    public void setLoginUserBasic(Context context, String userName, String displayName) {
        sp(context).edit().putString(KEY_USER_NAME, userName).putString(KEY_USER_DISPLAY_NAME, displayName).apply();
    }

    /** The login user's id, account name and display name. */
    public com.selnotro.atwork.infrastructure.model.user.LoginUserBasic getLoginUserBasic(Context context) {
        com.selnotro.atwork.infrastructure.model.user.LoginUserBasic basic = new com.selnotro.atwork.infrastructure.model.user.LoginUserBasic();
        basic.mUserId = getLoginUserId(context);
        basic.mUsername = getLoginUserUserName(context);
        basic.mName = sp(context).getString(KEY_USER_DISPLAY_NAME, basic.mUsername);
        return basic;
    }
}
