package com.selnotro.atwork.infrastructure.utils;

/**
 * Time helpers.
 */
public class DateUtils {

    /** The device clock, in ms. */
    public static long getCurrentTimeMillis() {
        return System.currentTimeMillis();
    }

    /** The device clock, in ms. */
    public static long getCurrentTime() {
        return System.currentTimeMillis();
    }

    /** time is later than other (both in ms). */
    public static boolean isAfter(long time, long other) {
        return time > other;
    }
}
