package com.selnotro.atwork.infrastructure.model.chat;

import com.selnotro.atwork.infrastructure.newmessage.post.ChatPostMessage;

import java.util.Map;

/**
 * A tip line in a chat: someone took a red envelope ("Bob took your red envelope").
 */
public class RedEnvelopeGrabNoticeChatMessage extends ChatPostMessage {

    public String mSessionShowTitle;

    public static RedEnvelopeGrabNoticeChatMessage getRedEnvelopeGrabNoticeFromJson(Map<String, Object> m) {
        RedEnvelopeGrabNoticeChatMessage message = new RedEnvelopeGrabNoticeChatMessage();
        message.initChatTypeMessageValue(m);
        message.mSessionShowTitle = getString((Map<String, Object>) m.get("body"), "session_show_title");
        return message;
    }

    @Override
    public String getSessionShowTitle() {
        return mSessionShowTitle;
    }
}
