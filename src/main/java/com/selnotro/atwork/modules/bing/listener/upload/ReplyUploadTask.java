package com.selnotro.atwork.modules.bing.listener.upload;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.api.sdk.upload.MediaCenterNetManager;
import com.selnotro.atwork.infrastructure.newmessage.ChatStatus;
import com.selnotro.atwork.infrastructure.newmessage.post.ChatPostMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.FileStatus;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.FileStatusMessage;
import com.selnotro.atwork.manager.FloatWindowManager;

/**
 * The upload of a bing reply's media: once the media center has it, the reply goes out with its
 * media id; a failed upload leaves the reply unsent (it can be sent again). The detail screen
 * refreshes on progress and failure.
 */
abstract class ReplyUploadTask<T extends ChatPostMessage & FileStatusMessage> implements MediaCenterNetManager.UploadListener {

    protected final T mMessage;

    ReplyUploadTask(T message) {
        mMessage = message;
    }

    /** The message takes the id the media center gave its upload. */
    protected abstract void setMediaId(String mediaId);

    protected void setProgress(int progress) {
    }

    @Override
    public String getMsgId() {
        return mMessage.deliveryId;
    }

    @Override
    public void onUploadSuccess(String mediaId) {
        MediaCenterNetManager.removeUploadListener(this);
        setMediaId(mediaId);
        mMessage.setFileStatus(FileStatus.SENDED);
        FloatWindowManager.getInstance().submitMessage(mMessage);
    }

    @Override
    public void onUploadProgress(double progress) {
        setProgress((int) progress);
        broadcast("ACTION_REFRESH_BING_REPLY_LIGHTLY");
    }

    @Override
    public void onUploadFailed(int errorCode, String errorMsg, boolean isFailure) {
        MediaCenterNetManager.removeUploadListener(this);
        mMessage.setFileStatus(FileStatus.SEND_FAIL);
        mMessage.chatStatus = ChatStatus.Not_Send;
        broadcast("ACTION_SEND_REPLY_FAILED");
    }

    private static void broadcast(String action) {
        LocalBroadcastManager.getInstance(AtworkApplication.baseContext).sendBroadcast(new Intent(action));
    }
}
