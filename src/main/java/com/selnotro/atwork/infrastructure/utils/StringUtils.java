package com.selnotro.atwork.infrastructure.utils;

public class StringUtils {

    /** null or "". */
    public static boolean isEmpty(String text) {
        return null == text || text.isEmpty();
    }

    /** null, "" or only whitespace. */
    public static boolean isBlank(String text) {
        return null == text || text.trim().isEmpty();
    }
}
