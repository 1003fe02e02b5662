package com.selnotro.atwork.infrastructure.utils.file;

/**
 * A stored file path as the file's full path on the device.
 */
public class FilePathHelper {

    /** The path with links and ".." resolved (FilePathResolver's work, on this thread). */
    public static String getRealPath(String path) {
        String[] realPath = new String[1];
        FilePathResolver.getInstance().resolvePath(path, true, resolved -> realPath[0] = resolved);
        return realPath[0];
    }
}
