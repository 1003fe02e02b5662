package com.selnotro.atwork.infrastructure.utils;

import android.content.Context;

import com.selnotro.atwork.infrastructure.utils.locale.LocaleUtil;

/**
 * The app's settings that its built-in parts (the mail library) follow: the language the user
 * chose, as a language tag.
 */
public class AppSettingsUtil {

    private static final AppSettingsUtil sInstance = new AppSettingsUtil();

    public static AppSettingsUtil getInstance() {
        return sInstance;
    }

    public String getSetting(Context context) {
        return LocaleUtil.getCurrentLocale(context).toLanguageTag();
    }
}
