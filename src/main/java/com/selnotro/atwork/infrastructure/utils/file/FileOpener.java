package com.selnotro.atwork.infrastructure.utils.file;

import android.os.Handler;
import android.os.Looper;
import com.velbevan.threadpool.ThreadPoolHolder;
import java.io.File;

/**
 * Hands a stored file to the code that opens it.
 */
public class FileOpener {

    private static final FileOpener sInstance = new FileOpener();

    public static FileOpener getInstance() {
        return sInstance;
    }

    /** encrypted: the file is stored encrypted (this build stores none so). Nothing happens for a missing file. */
    public void openFile(String path, boolean encrypted, OnFileReadyListener listener) {
        if (new File(path).exists()) {
            listener.onFileReady(path);
        }
    }

    public interface OnFileReadyListener {
        void onFileReady(String path);
    }

    /** The path a player can read the file at (this build stores no file encrypted, so the path itself). */
    public String getReadablePath(String path, boolean encrypted) {
        return path;
    }

    /** The path to read the file at (prepared off the main thread when stored encrypted; this build stores none so). */
    public String prepareFile(String path, boolean encrypted) {
        return getReadablePath(path, encrypted);
    }

    /** prepareFile, then the listener gets the path on the main thread. */
    public void prepareFileAsync(String path, boolean encrypted, OnFileReadyListener listener) {
        ThreadPoolHolder.getExecutor().execute(() -> {
            String readable = prepareFile(path, encrypted);
            new Handler(Looper.getMainLooper()).post(() -> listener.onFileReady(readable));
        });
    }
}
