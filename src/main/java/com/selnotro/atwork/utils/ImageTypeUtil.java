package com.selnotro.atwork.utils;

import android.content.Context;
import com.selnotro.atwork.infrastructure.newmessage.post.ChatPostMessage;
import com.selnotro.atwork.infrastructure.utils.FileSaveUtil;
import com.selnotro.atwork.infrastructure.utils.io.FileByteReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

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
        String magic = new String(head, StandardCharsets.US_ASCII);
        return "GIF87a".equals(magic) || "GIF89a".equals(magic);
    }

    /** The downloaded GIF of the message; empty when it has none on this device. */
    public static byte[] readGifBytes(Context context, ChatPostMessage message) {
        String path = FileSaveUtil.getGifPath(context, message);
        return isGif(path) ? FileByteReader.readBytes(path) : new byte[0];
    }
}
