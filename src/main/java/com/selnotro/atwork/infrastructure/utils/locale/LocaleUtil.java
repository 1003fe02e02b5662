package com.selnotro.atwork.infrastructure.utils.locale;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.selnotro.atwork.infrastructure.shared.AgreementSettings;

import java.util.Locale;

/**
 * The app's language: the one chosen in the language settings, or the phone's.
 */
public class LocaleUtil {

    /** The locale of the stored language code; the phone's for -1. */
    public static Locale getCurrentLocale(Context context) {
        switch (AgreementSettings.getInstance().getLanguage(context)) {
            case 0:
                return Locale.SIMPLIFIED_CHINESE;
            case 1:
                return Locale.TRADITIONAL_CHINESE;
            case 2:
                return Locale.ENGLISH;
            default:
                return Resources.getSystem().getConfiguration().getLocales().get(0);
        }
    }

    /** Makes the context's and the application's resources use the locale. */
    @SuppressWarnings("deprecation")
    public static void setLocale(Context context, Locale locale) {
        Locale.setDefault(locale);
        for (Resources resources : new Resources[]{context.getResources(), context.getApplicationContext().getResources()}) {
            Configuration configuration = new Configuration(resources.getConfiguration());
            configuration.setLocale(locale);
            resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        }
    }
}
