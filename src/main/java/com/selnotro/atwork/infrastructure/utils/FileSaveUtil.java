package com.selnotro.atwork.infrastructure.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import com.selnotro.atwork.infrastructure.newmessage.post.ChatPostMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.ImageChatMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.MicroVideoChatMessage;
import com.selnotro.atwork.infrastructure.shared.LoginUserInfo;
import com.selnotro.atwork.infrastructure.utils.io.FileByteReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;

/**
 * Reads stored image files.
 * Saves videos to the gallery folder.
 */
public class FileSaveUtil {

    /** The image at path, or null when it can't be decoded; encrypted: stored encrypted (this build stores none so). */
    public static Bitmap decodeBitmap(String path, boolean encrypted) {
        return BitmapFactory.decodeFile(path);
    }

    /** Writes the image bytes as a new file in the pictures folder (name: fileName, else the time); false when it can't. */
    public static boolean saveImageToGallery(Context context, byte[] bytes, String fileName, boolean encrypted) {
        if (null == bytes) {
            return false;
        }
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (null == dir) {
            dir = new File(context.getFilesDir(), Environment.DIRECTORY_PICTURES);
        }
        if (!dir.exists() && !dir.mkdirs()) {
            return false;
        }
        File file = new File(dir, null != fileName ? fileName : System.currentTimeMillis() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** Image bytes scaled down (BitmapUtil.compressBitmap) and re-encoded as JPEG; the bytes as given when they are no image. */
    public static byte[] compressImage(byte[] bytes) {
        Bitmap bitmap = BitmapUtil.bytesToBitmap(bytes);
        if (null == bitmap) {
            return bytes;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        BitmapUtil.compressBitmap(bitmap).compress(Bitmap.CompressFormat.JPEG, 85, out);
        return out.toByteArray();
    }

    /** A compressed copy of the image at path in the app's image folder; its path (the original's when it is no image). */
    public static String compressImage(Context context, String path) {
        byte[] bytes;
        try {
            bytes = Files.readAllBytes(new File(path).toPath());
        } catch (IOException e) {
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
        File file = new File(path);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** Saves image bytes as a new file in the app's image folder (name: fileName, else the time); its path, or null when it can't. */
    public static String saveImage(Context context, byte[] data, String fileName, boolean encrypted) {
        String path = FileConfigHelper.getInstance().getImageDirectory(context) + (null != fileName ? fileName : "edit_" + System.currentTimeMillis() + ".png");
        return writeFile(encrypted, path, data) ? path : null;
    }

    /** Where a message's media file (by its delivery id) is kept: the file that is uploaded. */
    public static String getFilePathById(Context context, String deliveryId) {
        return FileConfigHelper.getInstance().getImageDirectory(context) + deliveryId;
    }

    /** Writes the bytes as the message's media file (getFilePathById). */
    public static void saveFile(Context context, String deliveryId, byte[] data) {
        if (null != data) {
            writeFile(false, getFilePathById(context, deliveryId), data);
        }
    }

    /** Writes the bytes as the message's shown image (beside its media file); the path, or null when it can't. */
    public static String saveFileAndGetPath(Context context, String deliveryId, byte[] data) {
        String path = getFilePathById(context, deliveryId) + "_thumb";
        return null != data && writeFile(false, path, data) ? path : null;
    }

    /** The file an image message uploads: its original in full mode, else its media file. */
    public static String getMessageFilePath(Context context, ImageChatMessage message) {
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
    public static String getMicroVideoThumbnailPath(Context context, String videoName) {
        File dir = new File(context.getFilesDir(), "micro_video_thumbnail");
        dir.mkdirs();
        return new File(dir, videoName + ".jpg").getAbsolutePath();
    }

    // The chat image viewer's copies, all in the app's image folder: the image as sent under the
    // message's delivery id (a GIF too), the original ("full image") under deliveryId_full, a video's
    // first frame under deliveryId_thumbnail.

    /** The app's copy of an image by name (a media or delivery id). */
    public static String getImagePath(Context context, String name) {
        return FileConfigHelper.getInstance().getImageDirectory(context) + name;
    }

    /** Where the image of the message, as sent, is kept once downloaded. */
    public static String getOriginalImagePath(Context context, ChatPostMessage message) {
        return getImagePath(context, message.deliveryId);
    }

    /** Where a GIF of the message is kept once downloaded (the same place as the image). */
    public static String getGifPath(Context context, ChatPostMessage message) {
        return getOriginalImagePath(context, message);
    }

    /** Where the original ("full image") of the message deliveryId is kept once downloaded. */
    public static String getFullImagePath(Context context, String deliveryId) {
        return getImagePath(context, deliveryId + "_full");
    }

    /** The bytes of the image of the message deliveryId, as sent; empty when not downloaded. */
    public static byte[] readOriginalImageBytes(Context context, String deliveryId) {
        return FileByteReader.readBytes(getImagePath(context, deliveryId));
    }

    /** The stored thumbnail of the message deliveryId (a video's first frame); empty when none. */
    public static byte[] readThumbnailBytes(Context context, String deliveryId) {
        return FileByteReader.readBytes(getImagePath(context, deliveryId + "_thumbnail"));
    }

    /** Stored bytes as image bytes (this build stores none encrypted, so the bytes as given). */
    public static byte[] toImageBytes(byte[] storedBytes) {
        return storedBytes;
    }

    public static String getMediaId(ChatPostMessage message) {
        return message.getMediaId();
    }

    /** The preview bytes a message carries, or null. */
    public static byte[] getThumbnailBytes(ChatPostMessage message) {
        if (message instanceof ImageChatMessage) {
            return ((ImageChatMessage) message).thumbnails;
        }
        if (message instanceof MicroVideoChatMessage) {
            return ((MicroVideoChatMessage) message).thumbnails;
        }
        return null;
    }

    /**
     * Copies an image (bytes, else the file at path) as a new file into the gallery folder
     * (FileConfigHelper.getImageSaveDir), named .gif or .jpg; its path, or null when it can't.
     */
    public static String saveImageToGallery(Context context, byte[] bytes, String path, boolean isGif, boolean encrypted) {
        byte[] data = null != bytes ? bytes : FileByteReader.readBytes(path);
        if (0 == data.length) {
            return null;
        }
        String dir = FileConfigHelper.getInstance().getImageSaveDir(LoginUserInfo.getInstance().getLoginUserUserName(context));
        String savePath = dir + "IMG_" + System.currentTimeMillis() + (isGif ? ".gif" : ".jpg");
        return writeFile(encrypted, savePath, data) ? savePath : null;
    }

    /**
     * Writes the video (bytes, else the file at path) as a new .mp4 in the gallery folder
     * (FileConfigHelper.getImageSaveDir); its path, or null when it can't.
     */
    public static String saveVideoToGallery(Context context, byte[] bytes, String path) {
        byte[] data = null != bytes ? bytes : FileByteReader.readBytes(path);
        if (ArrayUtil.isEmpty(data)) {
            return null;
        }
        String dir = FileConfigHelper.getInstance().getImageSaveDir(LoginUserInfo.getInstance().getLoginUserUserName(context));
        String savePath = dir + "VID_" + System.currentTimeMillis() + ".mp4";
        return FileSaveUtil.writeFile(false, savePath, data) ? new File(savePath).getAbsolutePath() : null;
    }
}
