package com.selnotro.atwork.infrastructure.utils;

public class StringUtils {

    public static boolean isEmpty(String str) {
        return null == str || str.length() == 0;
    }
}
