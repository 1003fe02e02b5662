package com.selnotro.atwork.modules.chat.fragment;

import android.support.v4.app.DialogFragment;

import com.selnotro.atwork.infrastructure.newmessage.post.chat.FileTransferChatMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.MultipartChatMessage;

/**
 * A full-screen dialog showing one file message (FileStatusView): download, open, share, forward,
 * preview, send again.
 */
public class FileDialogFragment extends DialogFragment {

    private String mSessionId;

    private FileTransferChatMessage mFileMessage;

    private MultipartChatMessage mMultipartMessage;

    /** multipartMessage: the forwarded bundle the file is in, or null. */
    public void setData(String sessionId, FileTransferChatMessage fileMessage, MultipartChatMessage multipartMessage) {
        mSessionId = sessionId;
        mFileMessage = fileMessage;
        mMultipartMessage = multipartMessage;
    }
}
