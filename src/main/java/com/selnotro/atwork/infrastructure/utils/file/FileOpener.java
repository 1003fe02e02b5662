package com.selnotro.atwork.infrastructure.utils.file;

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
}
