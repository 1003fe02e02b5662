package com.selnotro.atwork.modules.chat.listener;

/**
 * A chat row that reports long presses to the chat screen.
 */
public interface HasChatItemLongClickListener {

    void setChatItemLongClickListener(ChatItemLongClickListener listener);
}
