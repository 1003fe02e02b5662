package com.selnotro.atwork.infrastructure.shared;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import com.selnotro.atwork.infrastructure.BaseApplication;
import com.selnotro.atwork.infrastructure.model.user.LoginUserBasic;
import com.selnotro.atwork.infrastructure.model.user.User;
import com.selnotro.atwork.manager.UserManager;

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

    /** The application's: a late answer to a screen that has gone (no context) still reads them. */
    private SharedPreferences sp(Context context) {
        return BaseApplication.baseContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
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

    public String getLoginUserDomainId(Context context) {
        return sp(context).getString(KEY_DOMAIN_ID, null);
    }

    // Login-time sync (SyncManager), per login user.

    public LoginSyncStatus getLoginSyncStatus(Context context) {
        String userId = getLoginUserId(context);
        LoginSyncStatus status = new LoginSyncStatus();
        status.discussionSynced = sp(context).getBoolean("sync_discussion_" + userId, false);
        status.starContactSynced = sp(context).getBoolean("sync_star_contact_" + userId, false);
        return status;
    }

    public void setDiscussionSyncStatus(Context context, boolean synced) {
        sp(context).edit().putBoolean("sync_discussion_" + getLoginUserId(context), synced).apply();
    }

    public void setStarContactSyncStatus(Context context, boolean synced) {
        sp(context).edit().putBoolean("sync_star_contact_" + getLoginUserId(context), synced).apply();
    }
    private static final String KEY_USERNAME = "login_user_name";
    private static final String KEY_REAL_USERNAME = "login_user_real_name";
    private static final String KEY_DOMAIN_ID = "login_user_domain_id";
    private static final String KEY_SHOW_NAME = "login_user_show_name";
    private static final String KEY_AVATAR = "login_user_avatar";
    private static final String KEY_PASSWORD = "login_user_pw";

    /** The gesture lock was just set up in this run (no unlock needed right away). */
    public boolean mIsInitOpenCodeLock = false;

    /** When the gesture lock last unlocked, -1 when it has to ask next time. */
    public long mLastCodeLockTime = -1;

    /** The login user's basic data; username is what was typed, realUsername the server's. */
    public void setLoginUserBasic(Context context, String userId, String domainId, String username, String realUsername, String showName, String avatar) {
        sp(context).edit()
                .putString(KEY_USER_ID, userId)
                .putString(KEY_DOMAIN_ID, domainId)
                .putString(KEY_USERNAME, username)
                .putString(KEY_REAL_USERNAME, realUsername)
                .putString(KEY_SHOW_NAME, showName)
                .putString(KEY_AVATAR, avatar)
                .apply();
    }

    /** The login user's account name (setLoginUserBasic), for the user's own folders; the user id until one is stored. */
    public String getLoginUserUserName(Context context) {
        return sp(context).getString(KEY_USERNAME, getLoginUserId(context));
    }

    /** The login user's id, account name and display name. */
    public LoginUserBasic getLoginUserBasic(Context context) {
        LoginUserBasic basic = new LoginUserBasic();
        basic.mUserId = getLoginUserId(context);
        basic.mUsername = getLoginUserUserName(context);
        basic.mName = sp(context).getString(KEY_SHOW_NAME, basic.mUsername);
        basic.mDomainId = getLoginUserDomainId(context);
        return basic;
    }

    /** The server's username of the login user, else the typed one. */
    public String getLoginUserRealUserName(Context context) {
        String realUsername = sp(context).getString(KEY_REAL_USERNAME, "");
        return TextUtils.isEmpty(realUsername) ? sp(context).getString(KEY_USERNAME, "") : realUsername;
    }

    public String getLoginUserShowName(Context context) {
        return sp(context).getString(KEY_SHOW_NAME, "");
    }

    public void setLoginUserPw(Context context, String password) {
        sp(context).edit().putString(KEY_PASSWORD, password).apply();
    }

    /** Whether the user left the VPN switched on (kept per user). */
    public boolean getVpnShouldOpen(Context context) {
        return sp(context).getBoolean("vpn_should_open_" + getLoginUserId(context), false);
    }

    public void setVpnShouldOpen(Context context, boolean shouldOpen) {
        sp(context).edit().putBoolean("vpn_should_open_" + getLoginUserId(context), shouldOpen).apply();
    }

    /** The login user's avatar (media id), when the user is known. */
    public String getLoginUserAvatar(Context context) {
        User user = UserManager.getInstance().getLoginUser(context);
        return null == user ? null : user.mAvatar;
    }

    /** Whether the conversation's messages are synced to WeChat (kept per user and conversation). */
    public boolean getWeChatConversationSettings(Context context, String identifier) {
        return sp(context).getBoolean("wechat_sync_" + getLoginUserId(context) + "_" + identifier, false);
    }

    public void setWeChatConversationSettings(Context context, String identifier, Boolean enabled) {
        sp(context).edit().putBoolean("wechat_sync_" + getLoginUserId(context) + "_" + identifier, Boolean.TRUE.equals(enabled)).apply();
    }
}
