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
}
