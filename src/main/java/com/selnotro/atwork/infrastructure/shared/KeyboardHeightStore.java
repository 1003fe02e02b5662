package com.selnotro.atwork.infrastructure.shared;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

/**
 * Device-wide login screen state kept in shared preferences: the soft keyboard's measured height,
 * whether it is showing, the usernames that logged in on this device, and how user data syncs.
 */
public class KeyboardHeightStore {

    private static final String SP_NAME = "keyboard_height_store";
    private static final String KEY_HEIGHT = "keyboard_height";
    private static final String KEY_SHOWING = "keyboard_showing";
    private static final String KEY_LOGGED_USERS = "logged_users";
    private static final String KEY_SYNC_USER_DATA_MODE = "sync_user_data_mode";
    private static final String KEY_SYNC_DURATION = "sync_duration";

    private static int sKeyboardHeight = -1;

    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public static void saveKeyboardHeight(Context context, int height) {
        sKeyboardHeight = height;
        sp(context).edit().putInt(KEY_HEIGHT, height).apply();
    }

    /** Reloads the saved height; -1 when none was measured yet. */
    public static void refresh(Context context) {
        sKeyboardHeight = sp(context).getInt(KEY_HEIGHT, -1);
    }

    public static int getKeyboardHeight() {
        return sKeyboardHeight;
    }

    public static void setShowing(Context context, boolean showing) {
        sp(context).edit().putBoolean(KEY_SHOWING, showing).apply();
    }

    public static boolean isUserLoggedBefore(Context context, String username) {
        return null != username && sp(context).getStringSet(KEY_LOGGED_USERS, new HashSet<>()).contains(username.toLowerCase());
    }

    public static void recordUser(Context context, String username) {
        Set<String> users = new HashSet<>(sp(context).getStringSet(KEY_LOGGED_USERS, new HashSet<>()));
        users.add(username.toLowerCase());
        sp(context).edit().putStringSet(KEY_LOGGED_USERS, users).apply();
    }

    /** 1: user data syncs on login; 0: it doesn't. */
    public static int getSyncUserDataMode(Context context) {
        return sp(context).getInt(KEY_SYNC_USER_DATA_MODE, 0);
    }

    /** Days without use after which the sync starts over; 0 for every login. */
    public static int getSyncDuration(Context context) {
        return sp(context).getInt(KEY_SYNC_DURATION, 0);
    }

    public static void setSyncUserDataMode(Context context, int mode) {
        sp(context).edit().putInt(KEY_SYNC_USER_DATA_MODE, mode).apply();
    }

    public static void setSyncDuration(Context context, int days) {
        sp(context).edit().putInt(KEY_SYNC_DURATION, days).apply();
    }

    /** Keeps the chosen language code (see AgreementSettings.getLanguage). */
    public static void saveLanguage(Context context, int language) {
        AgreementSettings.getInstance().setLanguage(context, language);
    }
}
