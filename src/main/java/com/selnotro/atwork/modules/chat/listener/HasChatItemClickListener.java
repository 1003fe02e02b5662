package com.selnotro.atwork.modules.chat.listener;

/**
 * A chat row that reports taps to the chat screen.
 */
public interface HasChatItemClickListener {

    void setChatItemClickListener(ChatItemClickListener clickListener);
}
