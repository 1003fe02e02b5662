package com.selnotro.atwork.modules.chat.listener;

import com.selnotro.atwork.infrastructure.newmessage.post.ChatPostMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.FileTransferChatMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.RedEnvelopeChatMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.TextChatMessage;

/**
 * Taps on the rows of the chat list, handled by the chat screen.
 */
public interface ChatItemClickListener {

    /** uniqueId tells the row the tap came from. */
    void onTextClick(TextChatMessage textChatMessage, String uniqueId);

    /** A tap on a row that opens its message as a whole (a bing bubble opens its bing). */
    default void onClick(ChatPostMessage message) {
    }

    /** A tap on a red envelope bubble: open (grab) it or show its detail. */
    /** A tap on a file bubble: the file's detail. */
    void onFileMessageClick(FileTransferChatMessage fileTransferChatMessage);

    /** A tap on a sender's avatar: the sender's profile. */
    void onAvatarClick(String userId, String domainId);

    /** A tap on a row outside its content. */
    void onChatItemClick();

    void onRedEnvelopeClick(RedEnvelopeChatMessage redEnvelopeChatMessage);
}
