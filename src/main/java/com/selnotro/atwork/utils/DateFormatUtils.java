package com.selnotro.atwork.utils;

import android.content.Context;
import android.text.format.DateUtils;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;

public class DateFormatUtils {

    /** Seconds as a wait time in words, e.g. 90 -> "1 min 30 s", 300 -> "5 min". */
    public static String formatDuration(long seconds) {
        long minutes = seconds / 60;
        long rest = seconds % 60;
        if (0 == minutes) {
            return AtworkApplication.getResourceString(R.string.duration_seconds, rest);
        }
        if (0 == rest) {
            return AtworkApplication.getResourceString(R.string.duration_minutes, minutes);
        }
        return AtworkApplication.getResourceString(R.string.duration_minutes_seconds, minutes, rest);
    }

    /** A time in milliseconds: the time of day when it is today, else the date. */
    public static String formatTime(Context context, long time) {
        if (DateUtils.isToday(time)) {
            return DateUtils.formatDateTime(context, time, DateUtils.FORMAT_SHOW_TIME);
        }
        return DateUtils.formatDateTime(context, time, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_NUMERIC_DATE);
    }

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
