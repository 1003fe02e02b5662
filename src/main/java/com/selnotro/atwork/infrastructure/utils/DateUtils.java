package com.selnotro.atwork.infrastructure.utils;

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

    public static long getCurrentTime() {
        return getCurrentTimeMillis();
    }

    /** The time the given number of days ago, in ms. */
    public static long getTimeByDuration(int days) {
        return getCurrentTimeMillis() - days * 24L * 60 * 60 * 1000;
    }
}
