package com.selnotro.atwork.infrastructure.utils;

import java.util.Locale;

/**
 * Text as searches compare it: lower case, without spaces.
 */
public class TextSearchUtil {

    public static String toSearchText(String text) {
        return null == text ? "" : text.toLowerCase(Locale.ROOT).replace(" ", "");
    }
}
