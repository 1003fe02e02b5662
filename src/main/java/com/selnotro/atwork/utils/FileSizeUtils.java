package com.selnotro.atwork.utils;

import android.content.Context;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.api.sdk.upload.MediaCenterNetManager;
import com.selnotro.atwork.infrastructure.model.chat.SystemChatMessage;
import com.selnotro.atwork.infrastructure.model.user.UserHandle;
import com.selnotro.atwork.infrastructure.newmessage.PostTypeMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.ChatPostMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.FileTransferChatMessage;
import com.selnotro.atwork.infrastructure.shared.LoginUserInfo;
import com.selnotro.atwork.modules.chat.session.SessionManager;
import java.io.File;

/**
 * Helpers about a message's parties and the session it lands in.
 */
public class FileSizeUtils {

    public static UserHandle getSender(PostTypeMessage message) {
        return new UserHandle(message.from, message.mFromDomain);
    }

    /** The sender's name as the message carries it, else the sender's id. */
    public static String getSenderName(Context context, PostTypeMessage message) {
        return null == message.mFromName || message.mFromName.isEmpty() ? message.from : message.mFromName;
    }

    /** The login user, in the domain the message was sent to. */
    public static UserHandle getLoginUser(PostTypeMessage message) {
        return new UserHandle(LoginUserInfo.getInstance().getLoginUserId(AtworkApplication.baseContext), message.mToDomain);
    }

    /** A tip line was added to a session: the session shows it as its last message. */
    public static void handleSystemMessage(SystemChatMessage systemChatMessage) {
        SessionManager.getInstance().updateWithMessage(systemChatMessage);
    }

    /** Deletes the files kept for the message's media, if any (a re-sent red envelope's copy). */
    public static void removeAttachmentFiles(ChatPostMessage message) {
        String mediaId = message.getMediaId();
        if (null == mediaId) {
            return;
        }
        File file = new File(AtworkApplication.baseContext.getCacheDir(), mediaId);
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * A file message that does not know its size yet takes the size of its file on disk;
     * other messages are left as they are.
     */
    public static void checkMessageFileSize(ChatPostMessage message) {
        if (message instanceof FileTransferChatMessage) {
            FileTransferChatMessage file = (FileTransferChatMessage) message;
            if (0 >= file.size && null != file.filePath) {
                file.size = new File(file.filePath).length();
            }
        }
    }

    /**
     * A file message whose file is kept on the device points at it (size and path), e.g. after
     * its message was fetched again from the server.
     */
    public static void process(Context context, ChatPostMessage message, boolean sending) {
        if (!(message instanceof FileTransferChatMessage) || sending) {
            return;
        }
        FileTransferChatMessage fileMessage = (FileTransferChatMessage) message;
        if (null == fileMessage.mediaId) {
            return;
        }
        File file = new File(context.getCacheDir(), fileMessage.mediaId);
        if (file.exists()) {
            fileMessage.filePath = file.getAbsolutePath();
            fileMessage.size = file.length();
        }
    }

    /**
     * The login user sent the message and its file (if it carries one) is no longer uploading: it is
     * her own finished send, which she may recall.
     */
    public static boolean isSendComplete(ChatPostMessage message) {
        if (!LoginUserInfo.getInstance().getLoginUserId(AtworkApplication.baseContext).equals(message.from)) {
            return false;
        }
        return !MediaCenterNetManager.isSending(message.deliveryId);
    }
}
