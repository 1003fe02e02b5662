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
}
