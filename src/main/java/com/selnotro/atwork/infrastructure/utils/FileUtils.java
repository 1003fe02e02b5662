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
}
