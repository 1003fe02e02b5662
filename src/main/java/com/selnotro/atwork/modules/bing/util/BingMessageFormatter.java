package com.selnotro.atwork.modules.bing.util;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.newmessage.post.ChatPostMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.bing.BingTextMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.bing.BingVoiceMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.TextChatMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.VoiceChatMessage;

/**
 * Turns bing messages into the texts the bing screens show.
 */
public class BingMessageFormatter {

    /** One line for a bing or a reply: its text, or its kind in brackets. */
    public static String getContent(ChatPostMessage message) {
        if (message instanceof BingTextMessage) {
            return ((BingTextMessage) message).mContent;
        }
        if (message instanceof TextChatMessage) {
            return ((TextChatMessage) message).text;
        }
        if (message instanceof BingVoiceMessage || message instanceof VoiceChatMessage) {
            return AtworkApplication.baseContext.getString(R.string.bing_content_voice);
        }
        return AtworkApplication.baseContext.getString(R.string.bing_content_other);
    }
}
