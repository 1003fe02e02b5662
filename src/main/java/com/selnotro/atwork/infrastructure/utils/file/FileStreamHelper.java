package com.selnotro.atwork.infrastructure.utils.file;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileStreamHelper {

    /** Writes data to path (making its folder); false when it can't be written. */
    public static boolean saveFile(String path, byte[] data) {
        File file = new File(path);
        File parent = file.getParentFile();
        if (null != parent) {
            parent.mkdirs();
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
