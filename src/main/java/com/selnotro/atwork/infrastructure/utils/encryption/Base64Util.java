/*
 * Turns raw bytes into single-line Base64 text with Android's Base64 encoder.
 */
package com.selnotro.atwork.infrastructure.utils.encryption;

import android.util.Base64;

public class Base64Util {

    /** Standard Base64 without line breaks. */
    public static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }
}
