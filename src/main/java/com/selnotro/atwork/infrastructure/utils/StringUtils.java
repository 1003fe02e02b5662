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

    /**
     * A long name shortened in the middle: longer than maxLength and dropping at least minDropped
     * characters, it becomes its first headLength characters, "...", and its last tailLength.
     */
    public static String truncateFileName(String name, int maxLength, int minDropped, int headLength, int tailLength) {
        if (null == name || name.length() <= maxLength || name.length() - headLength - tailLength < minDropped) {
            return name;
        }
        return name.substring(0, headLength) + "..." + name.substring(name.length() - tailLength);
    }
}
