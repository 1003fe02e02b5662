package com.selnotro.atwork.infrastructure.newmessage.post.chat;

import com.selnotro.atwork.infrastructure.model.file.FileData;
import com.selnotro.atwork.infrastructure.model.file.FileStatusInfo;
import com.selnotro.atwork.infrastructure.model.user.User;
import com.selnotro.atwork.infrastructure.newmessage.post.ChatPostMessage;

import java.util.Arrays;
import java.util.Locale;
import java.util.Map;

/**
 * A file sent in a chat: name, size and the media id it is stored under on the server, with the
 * local path and transfer state on this device.
 */
public class FileTransferChatMessage extends ChatPostMessage implements FileStatusMessage {

    public String name;

    public long size;

    public String mediaId;

    public FileData.FileType fileType = FileData.FileType.File_Unknown;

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
        message.fileType = fileTypeOf(getString(body, "file_type"), message.name);
        message.expiredTime = getLong(body, "expired_time");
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
        String kind = null != name && name.contains(".") ? name.substring(name.lastIndexOf('.') + 1) : "";
        return kind.toLowerCase(Locale.ROOT);
    }

    /** The file is a GIF picture. */
    public boolean isGifType() {
        return "gif".equals(extension());
    }

    /** The file is a still picture (jpg, jpeg, png, bmp, webp). */
    public boolean isStaticImgType() {
        return Arrays.asList("jpg", "jpeg", "png", "bmp", "webp").contains(extension());
    }

    /** When the server drops the file (ms), or 0 when it keeps it. */
    public long expiredTime;

    /** Where a download already running elsewhere writes, before it replaces filePath. */
    public String tmpDownloadPath;

    /** This device's side of the message; null counts as a receiver. */
    public com.selnotro.atwork.infrastructure.newmessage.messageEnum.ChatSendType chatSendType;

    /** The kind the server names ("pdf", "word"...), or else the one of the name's extension. */
    static FileData.FileType fileTypeOf(String value, String name) {
        for (FileData.FileType type : FileData.FileType.values()) {
            if (type.getString().equals(value)) {
                return type;
            }
        }
        return FileData.getFileType(name);
    }

    /** A file of a bing as a file message, to forward it or save it into the dropbox. */
    public static FileTransferChatMessage getFileTransferChatMessageFromFileStatusInfo(FileStatusInfo info) {
        FileTransferChatMessage message = new FileTransferChatMessage();
        message.deliveryId = info.getKeyId();
        message.name = info.getName();
        message.size = info.getSize();
        message.mediaId = info.getMediaId();
        message.fileType = info.getType();
        message.filePath = info.getPath();
        message.fileStatus = info.getFileStatus();
        return message;
    }

    @Override
    public void setFileStatus(FileStatus fileStatus) {
        this.fileStatus = fileStatus;
    }

    /** The picked file the user sends to to. */
    public static FileTransferChatMessage newFileTransferChatMessage(FileData fileData, User user, String to,
                                                                     com.selnotro.atwork.infrastructure.newmessage.messageEnum.ParticipantType fromType,
                                                                     com.selnotro.atwork.infrastructure.newmessage.messageEnum.ParticipantType toType, String toDomain,
                                                                     com.selnotro.atwork.infrastructure.newmessage.messageEnum.BodyType bodyType, String orgId, String source,
                                                                     long expireTime, String bingCreatorId) {
        FileTransferChatMessage message = newSendMessage(new FileTransferChatMessage(), user, to, toType, toDomain, bodyType);
        message.mFromType = fromType;
        message.name = fileData.title;
        message.size = fileData.size;
        message.filePath = fileData.filePath;
        message.mediaId = fileData.mediaId;
        message.fileType = fileData.fileType;
        message.mOrgId = orgId;
        message.source = source;
        message.expiredTime = expireTime;
        message.fileStatus = FileStatus.SENDING;
        return message;
    }
}
