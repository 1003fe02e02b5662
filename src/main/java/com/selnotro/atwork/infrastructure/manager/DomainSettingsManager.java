package com.selnotro.atwork.infrastructure.manager;

import android.content.Context;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.selnotro.atwork.api.sdk.UrlConstantManager;
import com.selnotro.atwork.api.sdk.net.HttpRequester;
import com.selnotro.atwork.api.sdk.net.HttpResult;
import com.selnotro.atwork.infrastructure.model.domain.DomainSettings;
import com.selnotro.atwork.infrastructure.shared.LoginUserInfo;

/**
 * The domain's settings as the server gives them (message undo time limit, burn after reading).
 * Until they are fetched the defaults hold: undo within two minutes, burn messages allowed.
 */
public class DomainSettingsManager {

    private static final DomainSettingsManager sInstance = new DomainSettingsManager();

    private volatile long mUndoMessageTime = 2 * 60 * 1000;

    private volatile boolean mBurnMessageEnabled = true;

    public static DomainSettingsManager getInstance() {
        return sInstance;
    }

    /** The time after delivery within which a message may be recalled, in ms; 0 or less for none. */
    public long getUndoMessageTime() {
        return mUndoMessageTime;
    }

    public boolean isBurnMessageEnabled() {
        return mBurnMessageEnabled;
    }

    /** Fetches the settings from the server on the calling thread; keeps the old ones on failure. */
    public void requestDomainSettings(Context context) {
        String url = String.format(UrlConstantManager.getInstance().getDomainSettingsUrl(), LoginUserInfo.getInstance().getLoginUserAccessToken(context));
        HttpResult result = HttpRequester.getInstance().get(url);
        if (!result.isRequestSuccess() || null == result.result) {
            return;
        }
        JsonObject reply = JsonParser.parseString(result.result).getAsJsonObject();
        if (0 != reply.get("status").getAsInt() || !reply.has("result")) {
            return;
        }
        JsonObject settings = reply.getAsJsonObject("result");
        if (settings.has("undo_message_time")) {
            mUndoMessageTime = settings.get("undo_message_time").getAsLong();
        }
        if (settings.has("burn_message_enabled")) {
            mBurnMessageEnabled = settings.get("burn_message_enabled").getAsBoolean();
        }
    }

    /** The domain's contact settings; the defaults hold until setDomainSettings gives others. */
    private volatile DomainSettings mDomainSettings = new DomainSettings();

    public DomainSettings getDomainSettings() {
        return mDomainSettings;
    }

    public void setDomainSettings(DomainSettings domainSettings) {
        mDomainSettings = domainSettings;
    }

    public boolean isUserOnlineStatusEnabled() {
        return mDomainSettings.mOnlineStatusEnabled;
    }

    public boolean isOnlineStatusEnabled() {
        return mDomainSettings.mOnlineStatusEnabled;
    }

    public boolean isFriendEnabled() {
        return mDomainSettings.mFriendEnabled;
    }

    public boolean isExitAllowed() {
        return mDomainSettings.mExitOrgAllowed;
    }

    public boolean isContactSyncEnabled() {
        return mDomainSettings.mContactSyncEnabled;
    }

    /** 1: the contacts of an organization may be synced to the phone. */
    public int getContactSyncMode() {
        return mDomainSettings.mContactSyncMode;
    }

    public int getContactSyncLevel() {
        return mDomainSettings.mContactSyncLevel;
    }

    public boolean isDeviceEnabled() {
        return mDomainSettings.mDeviceEnabled;
    }

    public boolean isGenderVisible() {
        return mDomainSettings.mGenderVisible;
    }

    public boolean isInviteEnabled() {
        return mDomainSettings.mInviteEnabled;
    }

    public boolean isOrgApplyEnabled() {
        return mDomainSettings.mOrgApplyEnabled;
    }

    public boolean isOrgInviteEnabled() {
        return mDomainSettings.mOrgInviteEnabled;
    }

    public boolean isEmployeeSearchEnabled() {
        return mDomainSettings.mEmployeeSearchEnabled;
    }

    public boolean shouldClearAvatarColorFilter() {
        return mDomainSettings.mClearAvatarColorFilter;
    }

    public String getCannotTalkTip() {
        return mDomainSettings.mCannotTalkTip;
    }

    /** Fetches the settings off the main thread (WalletPlugin); the callback runs on the main thread. */
    public void requestDomainSettings(Context context, boolean force, com.selnotro.atwork.api.sdk.domain.listener.DomainSettingsCallback callback) {
        com.velbevan.threadpool.ThreadPoolHolder.getExecutor().execute(() -> {
            requestDomainSettings(context);
            com.selnotro.atwork.AtworkApplication.runOnMainThread(() -> callback.onSuccess(getDomainSettings()));
        });
    }

    // Login settings: first-login steps and password rules, read from the same domain
    // settings reply by requestLoginSettings and kept until the next login fetches them again.

    /** Sent (local broadcast) when the domain's settings changed; screens that show them refresh. */
    public static final String ACTION_DOMAIN_SETTINGS_CHANGED = "ACTION_DOMAIN_SETTINGS_CHANGED";

    private static final String SP_LOGIN_SETTINGS = "domain_login_settings";

    private volatile JsonObject mLoginSettings;

    /** Fetches the domain settings on the calling thread and keeps the login-related ones. */
    public void requestLoginSettings(Context context) {
        String url = String.format(UrlConstantManager.getInstance().getDomainSettingsUrl(), LoginUserInfo.getInstance().getLoginUserAccessToken(context));
        HttpResult result = HttpRequester.getInstance().get(url);
        if (!result.isSuccess() || null == result.result) {
            return;
        }
        JsonObject reply = JsonParser.parseString(result.result).getAsJsonObject();
        if (0 == reply.get("status").getAsInt() && reply.has("result")) {
            mLoginSettings = reply.getAsJsonObject("result");
            // the domain's settings as the login got them (mail, contacts, files)
            mDomainSettings = new com.google.gson.Gson().fromJson(mLoginSettings, DomainSettings.class);
            context.getSharedPreferences(SP_LOGIN_SETTINGS, Context.MODE_PRIVATE).edit().putString(SP_LOGIN_SETTINGS, mLoginSettings.toString()).apply();
            android.support.v4.content.LocalBroadcastManager.getInstance(context).sendBroadcast(new android.content.Intent(ACTION_DOMAIN_SETTINGS_CHANGED));
        }
    }

    /** The login settings last fetched, also after a restart; empty before the first login. */
    private JsonObject loginSettings() {
        if (null == mLoginSettings) {
            String saved = com.selnotro.atwork.infrastructure.BaseApplication.baseContext.getSharedPreferences(SP_LOGIN_SETTINGS, Context.MODE_PRIVATE).getString(SP_LOGIN_SETTINGS, "{}");
            mLoginSettings = JsonParser.parseString(saved).getAsJsonObject();
        }
        return mLoginSettings;
    }

    private String loginSetting(String key) {
        JsonObject settings = loginSettings();
        return settings.has(key) && !settings.get(key).isJsonNull() ? settings.get(key).getAsString() : null;
    }

    /** Whether a first login may skip its steps. */
    public com.selnotro.atwork.infrastructure.model.domain.FirstLoginSetting getFirstLoginSetting() {
        return com.selnotro.atwork.infrastructure.model.domain.FirstLoginSetting.of(loginSetting("first_login_setting"));
    }

    /** Whether a first login changes its password. */
    public com.selnotro.atwork.infrastructure.model.domain.FirstLoginSetting getChangePasswordSetting() {
        return com.selnotro.atwork.infrastructure.model.domain.FirstLoginSetting.of(loginSetting("change_password_setting"));
    }

    /** Whether a login sets a gesture code. */
    public com.selnotro.atwork.infrastructure.model.domain.FirstLoginSetting getGestureSetting() {
        return com.selnotro.atwork.infrastructure.model.domain.FirstLoginSetting.of(loginSetting("gesture_setting"));
    }

    public com.selnotro.atwork.infrastructure.model.domain.PasswordStrength getPasswordStrength() {
        return com.selnotro.atwork.infrastructure.model.domain.PasswordStrength.of(loginSetting("password_strength"));
    }

    /** A new password must match one of these. */
    public java.util.List<String> getPasswordRegexes() {
        java.util.List<String> regexes = new java.util.ArrayList<>();
        JsonObject settings = loginSettings();
        if (settings.has("password_regexes")) {
            for (com.google.gson.JsonElement regex : settings.getAsJsonArray("password_regexes")) {
                regexes.add(regex.getAsString());
            }
        }
        return regexes;
    }

    /** The app talks to a domain other than its own: registering is not offered. */
    public boolean isCustomDomain() {
        return Boolean.parseBoolean(loginSetting("custom_domain"));
    }

    public long getLimitTime() {
        DomainSettings settings = getDomainSettings();
        return null == settings ? -1 : settings.mBingLimitTime;
    }

    public long getBingStartTime() {
        DomainSettings settings = getDomainSettings();
        return null == settings ? -1 : settings.mBingStartTime;
    }

    public boolean isEmailEnabled() {
        return null == mDomainSettings || mDomainSettings.mEmailEnabled;
    }

    /** "show" when files opened from e-mail carry a watermark. */
    public String getEmailWatermarkSetting() {
        return null == mDomainSettings ? "" : mDomainSettings.mEmailWatermark;
    }

    /** The domain offers e-mail (mail_enabled in the domain settings). */
    public boolean isMailEnabled() {
        return null != mDomainSettings && mDomainSettings.mMailEnabled;
    }

    public String getDomainMode() {
        return mDomainSettings.mDomainMode;
    }

    public long getRoamingTime() {
        return mDomainSettings.mRoamingTime;
    }

    public boolean isDiscussionSyncEnabled() {
        return mDomainSettings.mDiscussionSyncEnabled;
    }

    public boolean isExternalEnabled() {
        return mDomainSettings.mExternalEnabled;
    }

    public boolean isWeChatSyncEnabled() {
        return mDomainSettings.mWeChatSyncEnabled;
    }

    public boolean isWatermarkEnabled() {
        return mDomainSettings.mWatermarkEnabled;
    }

    public boolean isOpenLocalEnabled() {
        return mDomainSettings.mOpenLocalEnabled;
    }

    public boolean isForwardEnabled() {
        return mDomainSettings.mForwardEnabled;
    }

    public boolean isPreviewEnabled() {
        return mDomainSettings.mPreviewEnabled;
    }

    public boolean isResendEnabled() {
        return mDomainSettings.mResendEnabled;
    }

    public boolean isShareEnabled() {
        return mDomainSettings.mShareEnabled;
    }

    public boolean isExpireEnabled() {
        DomainSettings settings = getDomainSettings();
        return null != settings && settings.mFileExpireEnabled;
    }

    public String getExpireTime() {
        DomainSettings settings = getDomainSettings();
        return null == settings ? null : settings.mFileExpireTime;
    }

    public boolean isSaveToMobileEnabled() {
        return mDomainSettings.mSaveToMobileEnabled;
    }
}
