package com.selnotro.atwork.modules.chat.component;

import com.selnotro.atwork.infrastructure.newmessage.post.ChatPostMessage;

/**
 * A row of the chat list: shows one message.
 */
public interface ChatItemView {

    void bindMessage(ChatPostMessage message);
}
