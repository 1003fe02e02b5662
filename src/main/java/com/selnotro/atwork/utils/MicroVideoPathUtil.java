package com.selnotro.atwork.utils;

import android.content.Context;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.MicroVideoChatMessage;
import java.io.File;
import java.util.Locale;

/**
 * Sizes of media files as people read them.
 */
public class MicroVideoPathUtil {

    /** e.g. 512 B, 3.4 KB, 10.0 MB. */
    public static String formatFileSize(long size) {
        if (size < 1024) {
            return size + " B";
        }
        if (size < 1024 * 1024) {
            return String.format(Locale.US, "%.1f KB", size / 1024f);
        }
        return String.format(Locale.US, "%.1f MB", size / (1024f * 1024f));
    }

    /** Where this device keeps the micro video of the message. */
    public static String getVideoPath(Context context, MicroVideoChatMessage message) {
        File dir = new File(context.getFilesDir(), "video");
        dir.mkdirs();
        return new File(dir, message.deliveryId + ".mp4").getAbsolutePath();
    }

    /** Where the micro video of the message is downloaded to (where it is played from). */
    public static String getDownloadPath(Context context, MicroVideoChatMessage message) {
        return getVideoPath(context, message);
    }
}
