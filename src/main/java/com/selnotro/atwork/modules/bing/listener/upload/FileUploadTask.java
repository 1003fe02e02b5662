/*
 * Fits file replies into ReplyUploadTask: the upload goes out as CHAT_FILE. The media id and each
 * progress value land directly on the FileTransferChatMessage, which the base task then submits or
 * marks failed.
 */
package com.selnotro.atwork.modules.bing.listener.upload;

import com.selnotro.atwork.api.sdk.upload.MediaCenterNetManager;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.FileTransferChatMessage;

/** Uploads a file reply's file, then sends the reply. */
public class FileUploadTask extends ReplyUploadTask<FileTransferChatMessage> {

    public FileUploadTask(FileTransferChatMessage message) {
        super(message);
    }

    @Override
    public MediaCenterNetManager.UploadType getUploadType() {
        return MediaCenterNetManager.UploadType.CHAT_FILE;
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
