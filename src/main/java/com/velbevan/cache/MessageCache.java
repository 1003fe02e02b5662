package com.velbevan.cache;

import com.selnotro.atwork.infrastructure.newmessage.post.ChatPostMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.event.UndoEventMessage;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The messages of the conversations loaded in this run, by session id. Envelope ids are unique
 * across sessions.
 */
public class MessageCache {

    private static final MessageCache sInstance = new MessageCache();

    private final Map<String, List<ChatPostMessage>> mMessages = new HashMap<>();

    public static MessageCache getInstance() {
        return sInstance;
    }

    public synchronized void addMessage(String sessionId, ChatPostMessage message) {
        List<ChatPostMessage> messages = mMessages.get(sessionId);
        if (null == messages) {
            messages = new ArrayList<>();
            mMessages.put(sessionId, messages);
        }
        messages.remove(findMessage(sessionId, message.deliveryId));
        messages.add(message);
    }

    public synchronized ChatPostMessage findMessage(String sessionId, String deliveryId) {
        List<ChatPostMessage> messages = mMessages.get(sessionId);
        if (null != messages) {
            for (ChatPostMessage message : messages) {
                if (message.deliveryId.equals(deliveryId)) {
                    return message;
                }
            }
        }
        return null;
    }

    /** Marks the cached copies of the recalled messages as undone. */
    public synchronized void updateUndoMessage(UndoEventMessage undoEventMessage) {
        for (List<ChatPostMessage> messages : mMessages.values()) {
            for (ChatPostMessage message : messages) {
                if (undoEventMessage.mEnvIds.contains(message.deliveryId)) {
                    message.mUndo = true;
                }
            }
        }
    }

    /** Drops the messages with these envelope ids from every cached conversation. */
    public synchronized void removeMessages(String userId, Collection<String> deliveryIds) {
        for (List<ChatPostMessage> messages : mMessages.values()) {
            List<ChatPostMessage> removed = new ArrayList<>();
            for (ChatPostMessage message : messages) {
                if (deliveryIds.contains(message.deliveryId)) {
                    removed.add(message);
                }
            }
            messages.removeAll(removed);
        }
    }

    /** Forgets every cached conversation (they load again from the database). */
    public synchronized void clear() {
        mMessages.clear();
    }
}
