package com.selnotro.atwork.infrastructure.utils;

import java.io.File;

public class FileUtils {

    public static boolean exists(String path) {
        return null != path && new File(path).exists();
    }

    /** Deletes the file at path, if there is one. */
    public static boolean delete(String path) {
        return null != path && new File(path).delete();
    }

    /** Copies the file at from to to (replacing it). */
    public static void copyFile(String from, String to) throws java.io.IOException {
        java.nio.file.Files.copy(new File(from).toPath(), new File(to).toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
    }

    /** A size for people, e.g. 0 B, 512 B, 1.5 KB, 2.0 MB. */
    public static String formatSize(long bytes) {
        if (bytes < 1024) {
            return bytes + " B";
        }
        String[] units = {"KB", "MB", "GB", "TB"};
        double value = bytes;
        int unit = -1;
        do {
            value /= 1024;
            unit++;
        } while (value >= 1024 && unit < units.length - 1);
        return String.format(java.util.Locale.ROOT, "%.1f %s", value, units[unit]);
    }
}
