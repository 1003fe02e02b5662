package com.selnotro.atwork.infrastructure.utils;

public class StringUtils {

    /** null or "". */
    public static boolean isEmpty(String text) {
        return null == text || text.isEmpty();
    }

    /** The text's length counting each character outside ASCII as two. */
    public static int getCharLength(String text) {
        if (null == text) {
            return 0;
        }
        int length = 0;
        for (int i = 0; i < text.length(); i++) {
            length += text.charAt(i) < 128 ? 1 : 2;
        }
        return length;
    }

    /** null, "" or only whitespace. */
    public static boolean isBlank(String text) {
        return null == text || text.trim().isEmpty();
    }
}
