package com.selnotro.atwork.infrastructure.beeworks;

import android.content.Context;

import com.selnotro.atwork.R;

import java.util.Calendar;

/**
 * The copyright line shown at the foot of the about pages.
 */
public class CopyrightUtil {

    /** withYear: "© <this year> <app name>", else "© <app name>". */
    public static String getCopyright(Context context, boolean withYear) {
        String appName = context.getString(R.string.app_name);
        return withYear ? "\u00a9 " + Calendar.getInstance().get(Calendar.YEAR) + " " + appName : "\u00a9 " + appName;
    }
}
