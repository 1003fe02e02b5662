package com.selnotro.atwork.utils;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Tells image formats apart by their content.
 */
public class ImageTypeUtil {

    /** The file starts with a GIF header ("GIF87a" / "GIF89a"). */
    public static boolean isGif(String path) {
        byte[] head = new byte[6];
        try (InputStream in = new FileInputStream(path)) {
            if (in.read(head) != head.length) {
                return false;
            }
        } catch (IOException e) {
            return false;
        }
        String magic = new String(head, java.nio.charset.StandardCharsets.US_ASCII);
        return "GIF87a".equals(magic) || "GIF89a".equals(magic);
    }

    /** The downloaded GIF of the message; empty when it has none on this device. */
    public static byte[] readGifBytes(android.content.Context context, com.selnotro.atwork.infrastructure.newmessage.post.ChatPostMessage message) {
        String path = com.selnotro.atwork.infrastructure.utils.FileSaveUtil.getGifPath(context, message);
        return isGif(path) ? com.selnotro.atwork.infrastructure.utils.io.FileByteReader.readBytes(path) : new byte[0];
    }
}
