package com.selnotro.atwork.infrastructure.utils;

import android.content.Context;
import com.selnotro.atwork.R;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Time helpers.
 */
public class DateUtils {

    /** The device clock, in ms. */
    public static long getCurrentTimeMillis() {
        return System.currentTimeMillis();
    }

    /** time is later than other (both in ms). */
    public static boolean isAfter(long time, long other) {
        return time > other;
    }

    /** The time in the given pattern. */
    public static String formatTime(long time, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(time));
    }

    /** The date-and-time pattern the device uses (24-hour or 12-hour clock). */
    public static String getTimeFormat(Context context) {
        return android.text.format.DateFormat.is24HourFormat(context) ? "yyyy-MM-dd HH:mm" : "yyyy-MM-dd h:mm a";
    }

    public static long getCurrentTime() {
        return getCurrentTimeMillis();
    }

    /** The time the given number of days ago, in ms. */
    public static long getTimeByDuration(int days) {
        return getCurrentTimeMillis() - days * 24L * 60 * 60 * 1000;
    }

    /** The time formatted with the pattern, in the device's time zone. */
    public static String millisToString(long millis, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
    }

    /** The date pattern of the device's locale, e.g. "M/d/yy". */
    public static String getDatePattern(Context context) {
        java.text.DateFormat format = android.text.format.DateFormat.getDateFormat(context);
        return format instanceof SimpleDateFormat ? ((SimpleDateFormat) format).toPattern() : "yyyy-MM-dd";
    }

    /** Orders two times: negative when the first is earlier, 0 when equal, positive when later. */
    public static int compare(long time, long otherTime) {
        return Long.compare(time, otherTime);
    }

    /**
     * "Today", "Yesterday" or the date itself for a date written with getDatePattern, seen from
     * the time now.
     */
    public static String getRelativeDayLabel(Context context, long now, String date) {
        String pattern = getDatePattern(context);
        if (millisToString(now, pattern).equals(date)) {
            return context.getString(R.string.today);
        }
        if (millisToString(now - 24L * 60 * 60 * 1000, pattern).equals(date)) {
            return context.getString(R.string.yesterday);
        }
        return date;
    }

    /** A set expiry (expiredTime > 0, in ms) that now has passed. */
    public static boolean isExpired(long now, long expiredTime) {
        return 0 < expiredTime && now > expiredTime;
    }

    /** The time (ms) a duration like "7d", "12h" or "30m" from now ends at; -1 for no or a malformed duration. */
    public static long parseDuration(String duration) {
        if (null == duration || !duration.trim().matches("\\d+[dhm]")) {
            return -1;
        }
        String value = duration.trim();
        long amount = Long.parseLong(value.substring(0, value.length() - 1));
        TimeUnit unit = value.endsWith("d") ? TimeUnit.DAYS
                : value.endsWith("h") ? TimeUnit.HOURS : TimeUnit.MINUTES;
        return getCurrentTimeMillis() + unit.toMillis(amount);
    }
}
