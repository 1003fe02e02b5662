package com.selnotro.atwork.infrastructure.utils;

public class StringUtils {

    /** null or "". */
    public static boolean isEmpty(String text) {
        return null == text || text.isEmpty();
    }
}
