/*
 * Reads and writes the login user's e-mail notice and sync switches in a private preferences file.
 * Every key is suffixed with the current login user id, so users of one device keep separate
 * values. When nothing is stored, each getter falls back to a default: true for the four switches
 * and "" for the sync range.
 */
package com.selnotro.atwork.infrastructure.shared;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The login user's e-mail settings on this device: new-mail notice (with sound and vibration)
 * and background sync (on/off and how far back, as the label the user picked).
 */
public class EmailSettings {

    private static final String SP_NAME = "email_settings";

    private static final EmailSettings sInstance = new EmailSettings();

    public static EmailSettings getInstance() {
        return sInstance;
    }

    private SharedPreferences sp(Context context) {
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The user id is read on every call, so after a user switch the same name maps to a different
     * key; for example, "notice" for user "u1" becomes "notice_u1".
     */
    private static String key(Context context, String name) {
        return name + "_" + LoginUserInfo.getInstance().getLoginUserId(context);
    }

    public boolean isEmailNoticeEnabled(Context context) {
        return sp(context).getBoolean(key(context, "notice"), true);
    }

    /**
     * The setters save with apply, so the write reaches disk in the background while the getters
     * see the new value at once.
     */
    public void setEmailNoticeEnabled(Context context, boolean enabled) {
        sp(context).edit().putBoolean(key(context, "notice"), enabled).apply();
    }

    public boolean isEmailVoiceEnabled(Context context) {
        return sp(context).getBoolean(key(context, "voice"), true);
    }

    public void setEmailVoiceEnabled(Context context, boolean enabled) {
        sp(context).edit().putBoolean(key(context, "voice"), enabled).apply();
    }

    public boolean isEmailShakeEnabled(Context context) {
        return sp(context).getBoolean(key(context, "shake"), true);
    }

    public void setEmailShakeEnabled(Context context, boolean enabled) {
        sp(context).edit().putBoolean(key(context, "shake"), enabled).apply();
    }

    public boolean isEmailSyncEnabled(Context context) {
        return sp(context).getBoolean(key(context, "sync"), true);
    }

    public void setEmailSyncEnabled(Context context, boolean enabled) {
        sp(context).edit().putBoolean(key(context, "sync"), enabled).apply();
    }

    /** The sync range label picked last; "" before one is picked. */
    public String getEmailSyncRange(Context context) {
        // An empty string tells callers that no range has been picked yet.
        return sp(context).getString(key(context, "sync_range"), "");
    }

    public void setEmailSyncRange(Context context, String range) {
        sp(context).edit().putString(key(context, "sync_range"), range).apply();
    }
}
