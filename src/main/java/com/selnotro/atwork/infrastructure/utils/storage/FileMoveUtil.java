package com.selnotro.atwork.infrastructure.utils.storage;

import java.io.File;

/**
 * Moves a file; false when it is missing or cannot be moved.
 */
public class FileMoveUtil {

    public static boolean moveFile(String from, String to) {
        File source = new File(from);
        if (!source.exists()) {
            return false;
        }
        File target = new File(to);
        target.getParentFile().mkdirs();
        return source.renameTo(target);
    }
}
