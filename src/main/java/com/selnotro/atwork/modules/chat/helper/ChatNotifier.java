package com.selnotro.atwork.modules.chat.helper;

import com.selnotro.atwork.infrastructure.newmessage.post.chat.FileTransferChatMessage;
import com.selnotro.atwork.modules.chat.article.ChatRefresher;

/**
 * Tells the chat screen that a message's file changed on this device (downloaded, sent), so its
 * bubble is drawn again.
 */
public class ChatNotifier {

    public static void notifyFileChanged(FileTransferChatMessage message) {
        ChatRefresher.refreshMessage(message.deliveryId);
    }
}
