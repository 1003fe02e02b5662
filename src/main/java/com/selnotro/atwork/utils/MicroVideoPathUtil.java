package com.selnotro.atwork.utils;

import java.util.Locale;

/**
 * Sizes of media files as people read them.
 */
public class MicroVideoPathUtil {

    /** e.g. 512 B, 3.4 KB, 10.0 MB. */
    public static String formatFileSize(long size) {
        if (size < 1024) {
            return size + " B";
        }
        if (size < 1024 * 1024) {
            return String.format(Locale.US, "%.1f KB", size / 1024f);
        }
        return String.format(Locale.US, "%.1f MB", size / (1024f * 1024f));
    }
}
