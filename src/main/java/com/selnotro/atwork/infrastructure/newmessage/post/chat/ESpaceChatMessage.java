package com.selnotro.atwork.infrastructure.newmessage.post.chat;

import com.selnotro.atwork.infrastructure.newmessage.post.ChatPostMessage;

import java.util.Map;

/**
 * A notice from the audio-meeting (ESpace) side that its sender started a meeting.
 */
public class ESpaceChatMessage extends ChatPostMessage {

    public static final String TYPE = "ESPACE";

    /** The message tells of a meeting started (the only kind shown). */
    public boolean mIsActivity;

    public static ESpaceChatMessage getESpaceChatMessageFromJson(Map<String, Object> m) {
        ESpaceChatMessage message = new ESpaceChatMessage();
        message.initChatTypeMessageValue(m);
        message.mIsActivity = getBoolean((Map<String, Object>) m.get("body"), "is_activity");
        return message;
    }

    @Override
    public String getSessionShowTitle() {
        return "[Audio meeting]";
    }
}
