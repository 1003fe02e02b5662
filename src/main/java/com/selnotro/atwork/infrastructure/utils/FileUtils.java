package com.selnotro.atwork.infrastructure.utils;

import android.graphics.BitmapFactory;
import com.selnotro.atwork.infrastructure.model.file.FileData;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Locale;

public class FileUtils {

    public static boolean exists(String path) {
        return null != path && new File(path).exists();
    }

    /** Deletes the file at path, if there is one. */
    public static boolean delete(String path) {
        return null != path && new File(path).delete();
    }

    /** Copies the file at from to to (replacing it). */
    public static void copyFile(String from, String to) throws IOException {
        Files.copy(new File(from).toPath(), new File(to).toPath(), StandardCopyOption.REPLACE_EXISTING);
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
        return String.format(Locale.ROOT, "%.1f %s", value, units[unit]);
    }

    /**
     * A new file to download name into dir (dir ends with a separator): "a.pdf", or "a(1).pdf",
     * "a(2).pdf"... when taken. The result's filePath is where to write.
     */
    public static FileData createDownloadFile(String name, String dir) {
        int dot = name.lastIndexOf('.');
        String base = dot > 0 ? name.substring(0, dot) : name;
        String extension = dot > 0 ? name.substring(dot) : "";
        File file = new File(dir, name);
        for (int i = 1; file.exists(); i++) {
            file = new File(dir, base + "(" + i + ")" + extension);
        }
        FileData fileData = new FileData();
        fileData.title = file.getName();
        fileData.filePath = file.getAbsolutePath();
        fileData.fileType = FileData.getFileType(name);
        return fileData;
    }

    /** No path, no file there, or an empty one. */
    public static boolean isInvalidFile(String path) {
        return null == path || !new File(path).isFile() || 0 == new File(path).length();
    }

    /** The file at path decodes as an image. */
    public static boolean isImageFile(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return 0 < options.outWidth && 0 < options.outHeight;
    }

    /** The file's bytes, or null when it can't be read. */
    public static byte[] readFileBytes(String path) {
        try {
            return Files.readAllBytes(new File(path).toPath());
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }
}
