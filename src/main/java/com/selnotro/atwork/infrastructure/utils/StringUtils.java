package com.selnotro.atwork.infrastructure.utils;

public class StringUtils {

    /** null or "". */
    public static boolean isEmpty(String text) {
        return null == text || text.isEmpty();
    }

    /** The number of characters as the user sees them (an emoji counts once); 0 for null. */
    public static int getLength(String text) {
        return null == text ? 0 : text.codePointCount(0, text.length());
    }
}
