package com.selnotro.atwork.infrastructure.newmessage.post.chat;

import com.selnotro.atwork.infrastructure.newmessage.post.ChatPostMessage;

import java.util.Map;

/**
 * A file sent in a chat: name, size and the media id it is stored under on the server, with the
 * local path and transfer state on this device.
 */
public class FileTransferChatMessage extends ChatPostMessage {

    public String name;

    public long size;

    public String mediaId;

    public String fileType;

    public String filePath;

    public FileStatus fileStatus = FileStatus.NOT_DOWNLOAD;

    public transient int progress;

    public static FileTransferChatMessage getFileTransferChatMessageFromJson(Map<String, Object> m) {
        FileTransferChatMessage message = new FileTransferChatMessage();
        message.initChatTypeMessageValue(m);
        Map<String, Object> body = (Map<String, Object>) m.get("body");
        message.name = getString(body, "name");
        message.size = getLong(body, "size");
        message.mediaId = getString(body, "media_id");
        message.fileType = getString(body, "file_type");
        return message;
    }

    @Override
    public String getMediaId() {
        return mediaId;
    }

    @Override
    public String getSessionShowTitle() {
        return "[File] " + name;
    }
}
