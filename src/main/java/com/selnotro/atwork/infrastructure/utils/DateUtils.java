package com.selnotro.atwork.infrastructure.utils;

/**
 * Time helpers.
 */
public class DateUtils {

    /** The device clock, in ms. */
    public static long getCurrentTimeMillis() {
        return System.currentTimeMillis();
    }
}
