/*
 * Fits voice replies into ReplyUploadTask as VOICE uploads and sets the media id on the
 * VoiceChatMessage. It keeps the base no-op setProgress, so progress is never stored, though each
 * progress step still broadcasts a refresh.
 */
package com.selnotro.atwork.modules.bing.listener.upload;

import com.selnotro.atwork.api.sdk.upload.MediaCenterNetManager;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.VoiceChatMessage;

/** Uploads a voice reply's recording, then sends the reply. */
public class VoiceUploadTask extends ReplyUploadTask<VoiceChatMessage> {

    public VoiceUploadTask(VoiceChatMessage message) {
        super(message);
    }

    @Override
    public MediaCenterNetManager.UploadType getUploadType() {
        return MediaCenterNetManager.UploadType.VOICE;
    }

    @Override
    protected void setMediaId(String mediaId) {
        mMessage.mediaId = mediaId;
    }
}
