package com.selnotro.atwork.infrastructure.manager;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.api.sdk.UrlConstantManager;
import com.selnotro.atwork.api.sdk.domain.listener.DomainSettingsCallback;
import com.selnotro.atwork.api.sdk.net.HttpRequester;
import com.selnotro.atwork.api.sdk.net.HttpResult;
import com.selnotro.atwork.infrastructure.BaseApplication;
import com.selnotro.atwork.infrastructure.model.domain.DomainSettings;
import com.selnotro.atwork.infrastructure.model.domain.FirstLoginSetting;
import com.selnotro.atwork.infrastructure.model.domain.PasswordStrength;
import com.selnotro.atwork.infrastructure.shared.LoginUserInfo;
import com.velbevan.threadpool.ThreadPoolHolder;
import java.util.ArrayList;
import java.util.List;

/**
 * The domain's settings as the server last gave them (at login, and when the message connection
 * opens), kept on the device for the next start. Before the first fetch the defaults hold: undo
 * within two minutes, burn messages allowed.
 */
public class DomainSettingsManager {

    private static final DomainSettingsManager sInstance = new DomainSettingsManager();

    public static DomainSettingsManager getInstance() {
        return sInstance;
    }

    /** The time after delivery within which a message may be recalled, in ms; 0 or less for none. */
    public long getUndoMessageTime() {
        String undoMessageTime = loginSetting("undo_message_time");
        return null == undoMessageTime ? 2 * 60 * 1000 : Long.parseLong(undoMessageTime);
    }

    public boolean isBurnMessageEnabled() {
        String burnMessageEnabled = loginSetting("burn_message_enabled");
        return null == burnMessageEnabled || Boolean.parseBoolean(burnMessageEnabled);
    }

    /** Fetches the settings from the server on the calling thread and keeps them; keeps the old ones on failure. */
    public void requestDomainSettings(Context context) {
        String url = String.format(UrlConstantManager.getInstance().getDomainSettingsUrl(), LoginUserInfo.getInstance().getLoginUserAccessToken(context));
        HttpResult result = HttpRequester.getInstance().get(url);
        if (!result.isSuccess() || null == result.result) {
            return;
        }
        JsonObject reply = JsonParser.parseString(result.result).getAsJsonObject();
        if (0 == reply.get("status").getAsInt() && reply.has("result")) {
            mLoginSettings = reply.getAsJsonObject("result");
            mDomainSettings = new Gson().fromJson(mLoginSettings, DomainSettings.class);
            context.getSharedPreferences(SP_LOGIN_SETTINGS, Context.MODE_PRIVATE).edit().putString(SP_LOGIN_SETTINGS, mLoginSettings.toString()).apply();
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(ACTION_DOMAIN_SETTINGS_CHANGED));
        }
    }

    /** The domain's settings (mail, contacts, files) last fetched, also after a restart; the defaults before the first. */
    private volatile DomainSettings mDomainSettings;

    public DomainSettings getDomainSettings() {
        if (null == mDomainSettings) {
            mDomainSettings = new Gson().fromJson(loginSettings(), DomainSettings.class);
        }
        return mDomainSettings;
    }

    public void setDomainSettings(DomainSettings domainSettings) {
        mDomainSettings = domainSettings;
    }

    public boolean isUserOnlineStatusEnabled() {
        return getDomainSettings().mOnlineStatusEnabled;
    }

    public boolean isOnlineStatusEnabled() {
        return getDomainSettings().mOnlineStatusEnabled;
    }

    public boolean isFriendEnabled() {
        return getDomainSettings().mFriendEnabled;
    }

    public boolean isExitAllowed() {
        return getDomainSettings().mExitOrgAllowed;
    }

    public boolean isContactSyncEnabled() {
        return getDomainSettings().mContactSyncEnabled;
    }

    /** 1: the contacts of an organization may be synced to the phone. */
    public int getContactSyncMode() {
        return getDomainSettings().mContactSyncMode;
    }

    public int getContactSyncLevel() {
        return getDomainSettings().mContactSyncLevel;
    }

    public boolean isDeviceEnabled() {
        return getDomainSettings().mDeviceEnabled;
    }

    public boolean isGenderVisible() {
        return getDomainSettings().mGenderVisible;
    }

    public boolean isInviteEnabled() {
        return getDomainSettings().mInviteEnabled;
    }

    public boolean isOrgApplyEnabled() {
        return getDomainSettings().mOrgApplyEnabled;
    }

    public boolean isOrgInviteEnabled() {
        return getDomainSettings().mOrgInviteEnabled;
    }

    public boolean isEmployeeSearchEnabled() {
        return getDomainSettings().mEmployeeSearchEnabled;
    }

    public boolean shouldClearAvatarColorFilter() {
        return getDomainSettings().mClearAvatarColorFilter;
    }

    public String getCannotTalkTip() {
        return getDomainSettings().mCannotTalkTip;
    }

    /** Fetches the settings off the main thread (WalletPlugin); the callback runs on the main thread. */
    public void requestDomainSettings(Context context, boolean force, DomainSettingsCallback callback) {
        ThreadPoolHolder.getExecutor().execute(() -> {
            requestDomainSettings(context);
            AtworkApplication.runOnMainThread(() -> callback.onSuccess(getDomainSettings()));
        });
    }

    // Login settings: first-login steps and password rules, read from the same domain
    // settings reply and kept until the next fetch.

    /** Sent (local broadcast) when the domain's settings changed; screens that show them refresh. */
    public static final String ACTION_DOMAIN_SETTINGS_CHANGED = "ACTION_DOMAIN_SETTINGS_CHANGED";

    private static final String SP_LOGIN_SETTINGS = "domain_login_settings";

    private volatile JsonObject mLoginSettings;

    /** Fetches the domain settings on the calling thread at login (login steps, password rules and the rest). */
    public void requestLoginSettings(Context context) {
        requestDomainSettings(context);
    }

    /** The login settings last fetched, also after a restart; empty before the first login. */
    private JsonObject loginSettings() {
        if (null == mLoginSettings) {
            String saved = BaseApplication.baseContext.getSharedPreferences(SP_LOGIN_SETTINGS, Context.MODE_PRIVATE).getString(SP_LOGIN_SETTINGS, "{}");
            mLoginSettings = JsonParser.parseString(saved).getAsJsonObject();
        }
        return mLoginSettings;
    }

    private String loginSetting(String key) {
        JsonObject settings = loginSettings();
        return settings.has(key) && !settings.get(key).isJsonNull() ? settings.get(key).getAsString() : null;
    }

    /** Whether a first login may skip its steps. */
    public FirstLoginSetting getFirstLoginSetting() {
        return FirstLoginSetting.of(loginSetting("first_login_setting"));
    }

    /** Whether a first login changes its password. */
    public FirstLoginSetting getChangePasswordSetting() {
        return FirstLoginSetting.of(loginSetting("change_password_setting"));
    }

    /** Whether a login sets a gesture code. */
    public FirstLoginSetting getGestureSetting() {
        return FirstLoginSetting.of(loginSetting("gesture_setting"));
    }

    public PasswordStrength getPasswordStrength() {
        return PasswordStrength.of(loginSetting("password_strength"));
    }

    /** A new password must match one of these. */
    public List<String> getPasswordRegexes() {
        List<String> regexes = new ArrayList<>();
        JsonObject settings = loginSettings();
        if (settings.has("password_regexes")) {
            for (JsonElement regex : settings.getAsJsonArray("password_regexes")) {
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
        return getDomainSettings().mEmailEnabled;
    }

    /** "show" when files opened from e-mail carry a watermark. */
    public String getEmailWatermarkSetting() {
        return getDomainSettings().mEmailWatermark;
    }

    /** The domain offers e-mail (mail_enabled in the domain settings). */
    public boolean isMailEnabled() {
        return getDomainSettings().mMailEnabled;
    }

    public String getDomainMode() {
        return getDomainSettings().mDomainMode;
    }

    public long getRoamingTime() {
        return getDomainSettings().mRoamingTime;
    }

    public boolean isDiscussionSyncEnabled() {
        return getDomainSettings().mDiscussionSyncEnabled;
    }

    public boolean isExternalEnabled() {
        return getDomainSettings().mExternalEnabled;
    }

    public boolean isWeChatSyncEnabled() {
        return getDomainSettings().mWeChatSyncEnabled;
    }

    public boolean isWatermarkEnabled() {
        return getDomainSettings().mWatermarkEnabled;
    }

    public boolean isOpenLocalEnabled() {
        return getDomainSettings().mOpenLocalEnabled;
    }

    public boolean isForwardEnabled() {
        return getDomainSettings().mForwardEnabled;
    }

    public boolean isPreviewEnabled() {
        return getDomainSettings().mPreviewEnabled;
    }

    public boolean isResendEnabled() {
        return getDomainSettings().mResendEnabled;
    }

    public boolean isShareEnabled() {
        return getDomainSettings().mShareEnabled;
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
        return getDomainSettings().mSaveToMobileEnabled;
    }
}
