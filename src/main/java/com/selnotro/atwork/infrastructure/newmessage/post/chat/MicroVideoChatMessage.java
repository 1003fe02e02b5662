package com.selnotro.atwork.infrastructure.newmessage.post.chat;

import android.util.Base64;
import com.selnotro.atwork.infrastructure.newmessage.post.ChatPostMessage;

import java.util.Map;

/**
 * A short video recorded in the chat: the media id of the uploaded mp4 and a thumbnail of its
 * first frame.
 */
public class MicroVideoChatMessage extends ChatPostMessage {

    public static final String TYPE = "MICRO_VIDEO";

    public String mediaId;

    /** The first frame as image bytes, when there is one. */
    public byte[] thumbnails;

    public FileStatus fileStatus = FileStatus.NOT_DOWNLOAD;

    /** This device's copy of the video (the recorded or picked file, or the download). */
    public String filePath;

    /** The video's size in bytes. */
    public long size;

    public static MicroVideoChatMessage getMicroVideoChatMessageFromJson(Map<String, Object> m) {
        MicroVideoChatMessage message = new MicroVideoChatMessage();
        message.initChatTypeMessageValue(m);
        Map<String, Object> body = (Map<String, Object>) m.get("body");
        message.mediaId = getString(body, "media_id");
        message.size = getLong(body, "size");
        String thumbnail = getString(body, "thumbnail");
        if (null != thumbnail && !thumbnail.isEmpty()) {
            message.thumbnails = Base64.decode(thumbnail, Base64.NO_WRAP);
        }
        return message;
    }

    @Override
    public String getMediaId() {
        return mediaId;
    }

    @Override
    public String getSessionShowTitle() {
        return "[Video]";
    }
}
