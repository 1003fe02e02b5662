package com.selnotro.atwork.infrastructure.newmessage.post.chat;

import android.content.Context;
import android.graphics.BitmapFactory;
import com.selnotro.atwork.infrastructure.model.user.User;
import com.selnotro.atwork.infrastructure.newmessage.post.ChatPostMessage;

import java.io.File;
import java.io.Serializable;
import java.util.Map;

/**
 * An image sent in a chat: the media id of the (compressed) image, the original's media id when
 * it was sent as the original ("full image"), its size, and where this device keeps copies.
 */
public class ImageChatMessage extends ChatPostMessage implements FileStatusMessage {

    public String mediaId;

    /** The original's media id; empty when only the compressed image was sent. */
    public String fullImgMediaId;

    public boolean isGif;

    public ImageInfo info = new ImageInfo();

    /** This device's copy of the (compressed) image. */
    public String filePath;

    /** This device's copy of the original, once sent from or downloaded to here. */
    public String fullImgPath;

    /** A small preview (image bytes), when there is one. */
    public byte[] thumbnails;

    public FileStatus fileStatus = FileStatus.NOT_DOWNLOAD;

    public static ImageChatMessage getImageChatMessageFromJson(Map<String, Object> m) {
        ImageChatMessage message = new ImageChatMessage();
        message.initChatTypeMessageValue(m);
        Map<String, Object> body = (Map<String, Object>) m.get("body");
        message.mediaId = getString(body, "media_id");
        message.fullImgMediaId = getString(body, "full_media_id");
        message.isGif = Boolean.TRUE.equals(body.get("is_gif"));
        message.info.width = (int) getLong(body, "width");
        message.info.height = (int) getLong(body, "height");
        message.info.size = getLong(body, "size");
        return message;
    }

    public boolean hasFullImg() {
        return null != fullImgMediaId && !fullImgMediaId.isEmpty();
    }

    public boolean isFullImgExist() {
        return null != fullImgPath && new File(fullImgPath).exists();
    }

    @Override
    public String getMediaId() {
        return mediaId;
    }

    @Override
    public String getSessionShowTitle() {
        return "[Image]";
    }

    /** Pixels and, for the original, bytes. */
    public static class ImageInfo implements Serializable {
        public int width;
        public int height;
        public long size;
    }

    /** The body kind (always an image here); a preview list built from bing attachments sets it. */
    public com.selnotro.atwork.infrastructure.newmessage.messageEnum.BodyType mBodyType = com.selnotro.atwork.infrastructure.newmessage.messageEnum.BodyType.Image;

    /** Upload progress in percent while it is sent. */
    public transient int progress;

    /** The original image goes along (full mode). */
    public boolean isFullMode() {
        return null != fullImgPath && !fullImgPath.isEmpty();
    }

    @Override
    public void setFileStatus(FileStatus fileStatus) {
        this.fileStatus = fileStatus;
    }

    /** An image the login user sends to to; thumb: the shown image's bytes. */
    public static ImageChatMessage newSendImageMessage(Context context, byte[] thumb, User user, String to,
                                                       com.selnotro.atwork.infrastructure.newmessage.messageEnum.ParticipantType toType, String toDomain, boolean isGif,
                                                       com.selnotro.atwork.infrastructure.newmessage.messageEnum.BodyType bodyType, String orgId, String source,
                                                       boolean burn, long burnDuration, long expireTime, String bingCreatorId) {
        ImageChatMessage message = newSendMessage(new ImageChatMessage(), user, to, toType, toDomain, bodyType);
        message.thumbnails = thumb;
        message.isGif = isGif;
        message.mOrgId = orgId;
        message.source = source;
        message.fileStatus = FileStatus.SENDING;
        if (burn) {
            message.mBurnInfo = new BurnInfo();
            message.mBurnInfo.mDuration = burnDuration;
        }
        if (null != thumb) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(thumb, 0, thumb.length, options);
            message.info.width = options.outWidth;
            message.info.height = options.outHeight;
            message.info.size = thumb.length;
        }
        return message;
    }
}
