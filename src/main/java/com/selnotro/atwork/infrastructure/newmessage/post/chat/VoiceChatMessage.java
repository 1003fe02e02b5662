package com.selnotro.atwork.infrastructure.newmessage.post.chat;

import com.selnotro.atwork.infrastructure.newmessage.post.ChatPostMessage;

import java.util.Map;

/**
 * A voice message: the recording's media id and length; play tells whether the receiver has
 * listened to it.
 */
public class VoiceChatMessage extends ChatPostMessage {

    public String mediaId;

    /** Length in seconds. */
    public int duration;

    public boolean play = false;

    public static VoiceChatMessage getVoiceChatMessageFromJson(Map<String, Object> m) {
        VoiceChatMessage message = new VoiceChatMessage();
        message.initChatTypeMessageValue(m);
        Map<String, Object> body = (Map<String, Object>) m.get("body");
        message.mediaId = getString(body, "media_id");
        message.duration = (int) getLong(body, "duration");
        return message;
    }

    @Override
    public String getMediaId() {
        return mediaId;
    }

    @Override
    public String getSessionShowTitle() {
        return "[Voice]";
    }
}
