package com.selnotro.atwork.infrastructure.utils.io;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * Reads whole files.
 */
public class FileByteReader {

    /** The file's bytes; an empty array when it is missing or can't be read. */
    public static byte[] readBytes(String path) {
        if (null == path || !new File(path).isFile()) {
            return new byte[0];
        }
        try {
            return Files.readAllBytes(new File(path).toPath());
        } catch (IOException e) {
            return new byte[0];
        }
    }
}
