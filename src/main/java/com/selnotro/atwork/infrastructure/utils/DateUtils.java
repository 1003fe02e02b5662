package com.selnotro.atwork.infrastructure.utils;

/**
 * Time helpers.
 */
public class DateUtils {

    /** The device clock, in ms. */
    public static long getCurrentTimeMillis() {
        return System.currentTimeMillis();
    }

    /** The time in the given pattern. */
    public static String formatTime(long time, String pattern) {
        return new java.text.SimpleDateFormat(pattern, java.util.Locale.getDefault()).format(new java.util.Date(time));
    }

    /** The date-and-time pattern the device uses (24-hour or 12-hour clock). */
    public static String getTimeFormat(android.content.Context context) {
        return android.text.format.DateFormat.is24HourFormat(context) ? "yyyy-MM-dd HH:mm" : "yyyy-MM-dd h:mm a";
    }

    public static long getCurrentTime() {
        return getCurrentTimeMillis();
    }

    /** The time the given number of days ago, in ms. */
    public static long getTimeByDuration(int days) {
        return getCurrentTimeMillis() - days * 24L * 60 * 60 * 1000;
    }
}
