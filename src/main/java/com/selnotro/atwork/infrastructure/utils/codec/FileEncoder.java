package com.selnotro.atwork.infrastructure.utils.codec;

import android.util.Base64;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * A file's bytes as Base64 text; null when it cannot be read.
 */
public class FileEncoder {

    public static String encodeFile(String path) {
        try {
            return Base64.encodeToString(Files.readAllBytes(new File(path).toPath()), Base64.NO_WRAP);
        } catch (IOException e) {
            return null;
        }
    }
}
