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

    private String extension() {
        String kind = null != fileType ? fileType : (null != name && name.contains(".") ? name.substring(name.lastIndexOf('.') + 1) : "");
        return kind.toLowerCase(java.util.Locale.ROOT);
    }

    /** The file is a GIF picture. */
    public boolean isGifType() {
        return "gif".equals(extension());
    }

    /** The file is a still picture (jpg, jpeg, png, bmp, webp). */
    public boolean isStaticImgType() {
        return java.util.Arrays.asList("jpg", "jpeg", "png", "bmp", "webp").contains(extension());
    }

    /** When the server drops the file (ms), or 0 when it keeps it. */
    public long expiredTime;
}
