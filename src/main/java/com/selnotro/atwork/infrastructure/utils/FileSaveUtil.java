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

    /** Image bytes scaled down (BitmapUtil.compressBitmap) and re-encoded as JPEG; the bytes as given when they are no image. */
    public static byte[] compressImage(byte[] bytes) {
        Bitmap bitmap = BitmapUtil.bytesToBitmap(bytes);
        if (null == bitmap) {
            return bytes;
        }
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        BitmapUtil.compressBitmap(bitmap).compress(Bitmap.CompressFormat.JPEG, 85, out);
        return out.toByteArray();
    }

    /** A compressed copy of the image at path in the app's image folder; its path (the original's when it is no image). */
    public static String compressImage(android.content.Context context, String path) {
        byte[] bytes;
        try {
            bytes = java.nio.file.Files.readAllBytes(new java.io.File(path).toPath());
        } catch (java.io.IOException e) {
            return path;
        }
        if (null == BitmapUtil.bytesToBitmap(bytes)) {
            return path;
        }
        String newPath = FileConfigHelper.getInstance().getImageDirectory(context) + "compressed_" + System.nanoTime() + ".jpg";
        return writeFile(false, newPath, compressImage(bytes)) ? newPath : path;
    }

    /** Writes the bytes to path (encrypted: stored encrypted; this build stores none so); false when it can't. */
    public static boolean writeFile(boolean encrypted, String path, byte[] data) {
        java.io.File file = new java.io.File(path);
        file.getParentFile().mkdirs();
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(file)) {
            out.write(data);
            return true;
        } catch (java.io.IOException e) {
            return false;
        }
    }

    /** Saves image bytes as a new file in the app's image folder (name: fileName, else the time); its path, or null when it can't. */
    public static String saveImage(android.content.Context context, byte[] data, String fileName, boolean encrypted) {
        String path = FileConfigHelper.getInstance().getImageDirectory(context) + (null != fileName ? fileName : "edit_" + System.currentTimeMillis() + ".png");
        return writeFile(encrypted, path, data) ? path : null;
    }

    /** Where a message's media file (by its delivery id) is kept: the file that is uploaded. */
    public static String getFilePathById(android.content.Context context, String deliveryId) {
        return FileConfigHelper.getInstance().getImageDirectory(context) + deliveryId;
    }

    /** Writes the bytes as the message's media file (getFilePathById). */
    public static void saveFile(android.content.Context context, String deliveryId, byte[] data) {
        if (null != data) {
            writeFile(false, getFilePathById(context, deliveryId), data);
        }
    }

    /** Writes the bytes as the message's shown image (beside its media file); the path, or null when it can't. */
    public static String saveFileAndGetPath(android.content.Context context, String deliveryId, byte[] data) {
        String path = getFilePathById(context, deliveryId) + "_thumb";
        return null != data && writeFile(false, path, data) ? path : null;
    }

    /** The file an image message uploads: its original in full mode, else its media file. */
    public static String getMessageFilePath(android.content.Context context, com.selnotro.atwork.infrastructure.newmessage.post.chat.ImageChatMessage message) {
        return message.isFullMode() ? message.fullImgPath : getFilePathById(context, message.deliveryId);
    }

    /** The file's bytes, or null when it can't be read. */
    public static byte[] readBytes(String path) {
        return FileUtils.readFileBytes(path);
    }

    /** The image at path as a JPEG scaled down to the thumbnail size, or null when it is no image. */
    public static byte[] readThumbBytes(String path) {
        Bitmap bitmap = decodeBitmap(path, false);
        if (null == bitmap) {
            return null;
        }
        float scale = Math.min(1f, THUMB_SIDE / (float) Math.max(bitmap.getWidth(), bitmap.getHeight()));
        Bitmap thumb = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)), Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
        return BitmapUtil.bitmapToBytes(thumb);
    }

    /** Longest side of a thumbnail, in pixels. */
    public static final int THUMB_SIDE = 200;

    /** Bytes as they are stored (this build stores none encrypted, so the bytes themselves). */
    public static byte[] encodeBytes(byte[] data) {
        return data;
    }

    /** Where the first-frame thumbnail of the micro video videoName (no extension) is kept, outside the video folder. */
    public static String getMicroVideoThumbnailPath(android.content.Context context, String videoName) {
        java.io.File dir = new java.io.File(context.getFilesDir(), "micro_video_thumbnail");
        dir.mkdirs();
        return new java.io.File(dir, videoName + ".jpg").getAbsolutePath();
    }
}
