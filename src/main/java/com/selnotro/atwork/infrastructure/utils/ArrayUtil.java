/*
 * True for a null or zero-length byte array.
 */
package com.selnotro.atwork.infrastructure.utils;

public class ArrayUtil {

    public static boolean isEmpty(byte[] array) {
        return null == array || 0 == array.length;
    }
}
