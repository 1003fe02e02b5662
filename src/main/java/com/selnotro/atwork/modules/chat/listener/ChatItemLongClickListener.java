package com.selnotro.atwork.modules.chat.listener;

import com.selnotro.atwork.infrastructure.model.chat.VoipChatMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.ChatPostMessage;

/**
 * Long presses on the rows of the chat list: the chat screen opens the message's menu.
 */
public interface ChatItemLongClickListener {

    void onItemLongClick(ChatPostMessage message);

    /** A long press on a call record (the message it stands for, when the row has one). */
    void onVoipChatLongClick(VoipChatMessage message);
}
