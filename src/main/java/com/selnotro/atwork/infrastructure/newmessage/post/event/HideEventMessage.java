package com.selnotro.atwork.infrastructure.newmessage.post.event;

import java.util.Map;

/**
 * The login user hid the messages with the envelope ids mEnvIds (on this or another device).
 */
public class HideEventMessage extends UndoEventMessage {

    public static HideEventMessage getHideEventMessageFromJson(Map<String, Object> m) {
        HideEventMessage message = new HideEventMessage();
        message.parseEvent(m);
        return message;
    }
}
