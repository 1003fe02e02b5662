package com.selnotro.atwork.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.security.SecureRandom;

/**
 * The local encryption key that protects saved login data, and the version of the scheme that
 * made it. A key made by another version can't read what was saved.
 */
public class EncryptUtils {

    public static final int ENCRYPT_VERSION = 2;

    private static final String SP_NAME = "encrypt_settings";
    private static final String KEY_VERSION = "encrypt_version";
    private static final String KEY_LOCAL_KEY = "local_key";

    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public static boolean isInitialized(Context context) {
        return sp(context).contains(KEY_LOCAL_KEY);
    }

    /** Makes the local key for the current version. */
    public static void initialize(Context context) {
        byte[] key = new byte[32];
        new SecureRandom().nextBytes(key);
        sp(context).edit()
                .putString(KEY_LOCAL_KEY, Base64.encodeToString(key, Base64.NO_WRAP))
                .putInt(KEY_VERSION, ENCRYPT_VERSION)
                .apply();
    }

    /** True on a fresh install (nothing saved yet) or when the saved data has this version. */
    public static boolean isEncryptVersionMatched(Context context) {
        return !isInitialized(context) || ENCRYPT_VERSION == sp(context).getInt(KEY_VERSION, 0);
    }

    public static boolean canUseSavedLogin(Context context) {
        return isInitialized(context) && isEncryptVersionMatched(context);
    }
}
