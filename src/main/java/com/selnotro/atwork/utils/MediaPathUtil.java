package com.selnotro.atwork.utils;

import com.selnotro.atwork.infrastructure.newmessage.post.chat.ImageChatMessage;

/**
 * Where on this device the image a message shows is kept.
 */
public class MediaPathUtil {

    public static void setPath(ImageChatMessage message, String path) {
        message.filePath = path;
    }
}
