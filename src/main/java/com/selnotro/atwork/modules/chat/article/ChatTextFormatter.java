package com.selnotro.atwork.modules.chat.article;

import com.selnotro.atwork.infrastructure.newmessage.post.chat.TextChatMessage;

/**
 * The text a text message shows in its bubble.
 */
public class ChatTextFormatter {

    public static String getText(TextChatMessage textChatMessage) {
        return null == textChatMessage.text ? "" : textChatMessage.text;
    }
}
