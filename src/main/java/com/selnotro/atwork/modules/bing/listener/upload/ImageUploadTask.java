/*
 * Fits image replies into ReplyUploadTask: the upload goes out as CHAT_IMAGE. The media id and
 * each progress value are written onto the ImageChatMessage, which the base task then submits or
 * marks failed.
 */
package com.selnotro.atwork.modules.bing.listener.upload;

import com.selnotro.atwork.api.sdk.upload.MediaCenterNetManager;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.ImageChatMessage;

/** Uploads an image reply's picture, then sends the reply. */
public class ImageUploadTask extends ReplyUploadTask<ImageChatMessage> {

    public ImageUploadTask(ImageChatMessage message) {
        super(message);
    }

    @Override
    public MediaCenterNetManager.UploadType getUploadType() {
        return MediaCenterNetManager.UploadType.CHAT_IMAGE;
    }

    @Override
    protected void setMediaId(String mediaId) {
        mMessage.mediaId = mediaId;
    }

    @Override
    protected void setProgress(int progress) {
        mMessage.progress = progress;
    }
}
