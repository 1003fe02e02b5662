package com.selnotro.atwork.infrastructure.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;

public class BitmapUtil {

    /** The bitmap as PNG bytes. */
    public static byte[] toByteArray(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /** Longest side, in pixels, an image is scaled down to before it is sent. */
    public static final int MAX_SIDE = 1280;

    public static Bitmap bytesToBitmap(byte[] bytes) {
        return null == bytes ? null : BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    public static Bitmap decode(byte[] bytes) {
        return bytesToBitmap(bytes);
    }

    /** The bitmap as PNG bytes; recycle: the bitmap is freed afterwards. */
    public static byte[] bitmapToBytes(Bitmap bitmap, boolean recycle) {
        byte[] bytes = toByteArray(bitmap);
        if (recycle) {
            bitmap.recycle();
        }
        return bytes;
    }

    public static byte[] bitmapToBytes(Bitmap bitmap) {
        return bitmapToBytes(bitmap, false);
    }

    /** The bitmap scaled down so its longest side is at most MAX_SIDE (the same bitmap when it is smaller). */
    public static Bitmap compressBitmap(Bitmap bitmap) {
        int longest = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (longest <= MAX_SIDE) {
            return bitmap;
        }
        float scale = MAX_SIDE / (float) longest;
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)), Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
    }

    /** Width, height (pixels) and size (bytes) of an image file. */
    public static class ImageFileInfo {
        public int width;
        public int height;
        public long size;
    }

    public static ImageFileInfo getImageFileInfo(String path) {
        ImageFileInfo info = new ImageFileInfo();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        info.width = options.outWidth;
        info.height = options.outHeight;
        info.size = new File(path).length();
        return info;
    }

    /** The bitmap as JPEG bytes, the quality lowered until they fit in maxSize bytes (or quality 10); null for no bitmap. */
    public static byte[] compressBitmap(Bitmap bitmap, int maxSize) {
        if (null == bitmap) {
            return null;
        }
        int quality = 90;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        while (out.size() > maxSize && quality > 10) {
            quality -= 20;
            out.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        }
        return out.toByteArray();
    }
}
