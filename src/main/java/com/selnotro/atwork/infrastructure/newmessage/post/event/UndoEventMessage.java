/*
 * Parses a recall event into a list of envelope ids, which isMsgUndo then checks a message's
 * delivery id against.
 */
package com.selnotro.atwork.infrastructure.newmessage.post.event;

import com.selnotro.atwork.infrastructure.newmessage.post.ChatPostMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The sender recalled the messages with the envelope ids mEnvIds.
 */
public class UndoEventMessage extends ChatPostMessage {

    public List<String> mEnvIds = new ArrayList<>();

    public static UndoEventMessage getUndoEventMessageFromJson(Map<String, Object> m) {
        UndoEventMessage message = new UndoEventMessage();
        message.parseEvent(m);
        return message;
    }

    protected void parseEvent(Map<String, Object> m) {
        initPostTypeMessageValue(m);
        Map<String, Object> body = (Map<String, Object>) m.get("body");
        // A missing body, or an envelope_ids value that is not a list, leaves mEnvIds empty, so
        // isMsgUndo then answers false for every id.
        if (null != body && body.get("envelope_ids") instanceof List) {
            for (Object id : (List<Object>) body.get("envelope_ids")) {
                // Each id is turned into text with String.valueOf, so the contains check in
                // isMsgUndo compares strings.
                mEnvIds.add(String.valueOf(id));
            }
        }
    }

    /** The message deliveryId is one of those recalled. */
    public boolean isMsgUndo(String deliveryId) {
        return mEnvIds.contains(deliveryId);
    }
}
