package com.selnotro.atwork.infrastructure.utils;

import android.content.Context;

/**
 * Reads a value from a named shared preferences file.
 */
public class PreferenceUtil {

    public static String getString(Context context, String file, String key, String defaultValue) {
        return context.getSharedPreferences(file, Context.MODE_PRIVATE).getString(key, defaultValue);
    }
}
