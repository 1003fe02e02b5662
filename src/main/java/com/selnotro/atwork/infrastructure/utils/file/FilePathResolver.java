package com.selnotro.atwork.infrastructure.utils.file;

import com.selnotro.atwork.infrastructure.BaseApplication;
import com.velbevan.threadpool.ThreadPoolHolder;

import java.io.File;
import java.io.IOException;

/**
 * Turns a stored file path into the file's full path on the device before it is handed to another
 * app (e.g. mailed).
 */
public class FilePathResolver {

    private static final FilePathResolver sInstance = new FilePathResolver();

    public static FilePathResolver getInstance() {
        return sInstance;
    }

    /**
     * The file's canonical path (symbolic links and ".." resolved) to the callback: on this thread
     * when sync, else worked out off the main thread and handed over on it.
     */
    public void resolvePath(String path, boolean sync, OnPathResolvedListener listener) {
        if (sync) {
            listener.onResolved(resolve(path));
            return;
        }
        ThreadPoolHolder.getExecutor().execute(() -> {
            String resolved = resolve(path);
            BaseApplication.runOnMainThread(() -> listener.onResolved(resolved));
        });
    }

    private static String resolve(String path) {
        File file = new File(path);
        try {
            return file.getCanonicalPath();
        } catch (IOException e) {
            return file.getAbsolutePath();
        }
    }

    public interface OnPathResolvedListener {
        void onResolved(String filePath);
    }
}
