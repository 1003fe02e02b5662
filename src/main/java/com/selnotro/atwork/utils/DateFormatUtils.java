package com.selnotro.atwork.utils;

import android.content.Context;
import android.text.format.DateUtils;

/**
 * Dates and times as the screens show them.
 */
public class DateFormatUtils {

    /** A session's last message time: the time of day when today, else the date; nothing for 0. */
    public static String formatSessionTime(Context context, long time) {
        if (0 >= time) {
            return "";
        }
        if (DateUtils.isToday(time)) {
            return DateUtils.formatDateTime(context, time, DateUtils.FORMAT_SHOW_TIME);
        }
        return DateUtils.formatDateTime(context, time, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_NUMERIC_DATE);
    }
}
