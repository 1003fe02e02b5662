package com.selnotro.atwork.infrastructure.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Reads stored image files.
 */
public class FileSaveUtil {

    /** The image at path, or null when it can't be decoded; encrypted: stored encrypted (this build stores none so). */
    public static Bitmap decodeBitmap(String path, boolean encrypted) {
        return BitmapFactory.decodeFile(path);
    }

    /** Writes the image bytes as a new file in the pictures folder (name: fileName, else the time); false when it can't. */
    public static boolean saveImageToGallery(android.content.Context context, byte[] bytes, String fileName, boolean encrypted) {
        if (null == bytes) {
            return false;
        }
        java.io.File dir = context.getExternalFilesDir(android.os.Environment.DIRECTORY_PICTURES);
        if (null == dir) {
            dir = new java.io.File(context.getFilesDir(), android.os.Environment.DIRECTORY_PICTURES);
        }
        if (!dir.exists() && !dir.mkdirs()) {
            return false;
        }
        java.io.File file = new java.io.File(dir, null != fileName ? fileName : System.currentTimeMillis() + ".jpg");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(file)) {
            out.write(bytes);
            return true;
        } catch (java.io.IOException e) {
            return false;
        }
    }
}
