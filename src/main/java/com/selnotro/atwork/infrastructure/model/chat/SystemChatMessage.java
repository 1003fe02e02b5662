package com.selnotro.atwork.infrastructure.model.chat;

import com.selnotro.atwork.infrastructure.newmessage.post.ChatPostMessage;
import java.util.UUID;

/**
 * A tip line in a conversation (member joined, red envelope taken, ...), made on this device.
 */
public class SystemChatMessage extends ChatPostMessage {

    public String content;

    public SystemChatMessage() {
    }

    public SystemChatMessage(String sessionId, String content, long time) {
        this.deliveryId = UUID.randomUUID().toString();
        this.to = sessionId;
        this.from = sessionId;
        this.content = content;
        this.deliveryTime = time;
    }

    @Override
    public String getSessionShowTitle() {
        return content;
    }
}
