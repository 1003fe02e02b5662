package com.selnotro.atwork.modules.chat.article;

import android.content.Context;

import com.selnotro.atwork.infrastructure.newmessage.post.ChatPostMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.FileTransferChatMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.MultipartChatMessage;
import com.velbevan.db.service.dao.BaseMessageDao;

import java.util.Collections;

/**
 * Stores changes of messages kept inside other messages.
 */
public class ChatMessageHelper {

    /** The file message inside the multipart message changed: the multipart message is stored with it. */
    public static void updateMultipartMessage(Context context, MultipartChatMessage multipartMessage, FileTransferChatMessage fileMessage) {
        for (int i = 0; i < multipartMessage.mMessages.size(); i++) {
            ChatPostMessage message = multipartMessage.mMessages.get(i);
            if (null != message.deliveryId && message.deliveryId.equals(fileMessage.deliveryId)) {
                multipartMessage.mMessages.set(i, fileMessage);
            }
        }
        BaseMessageDao.getInstance().saveMessages(Collections.singletonList(multipartMessage));
    }
}
