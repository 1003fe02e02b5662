package com.selnotro.atwork.modules.bing.service;

import com.selnotro.atwork.infrastructure.newmessage.post.ChatPostMessage;

import java.util.LinkedHashMap;

/**
 * Singleton with its own map, so entries buffered here are filtered and flushed apart from the
 * other bing caches.
 */
public class BingReplyCache extends BingMessageCacheBase {

    private static final Object sLock = new Object();
    private static BingReplyCache instance = null;

    public static BingReplyCache getInstance() {
        if (null == instance) {
            synchronized (sLock) {
                if (null == instance) {
                    instance = new BingReplyCache();
                }
            }
        }
        return instance;
    }

    private LinkedHashMap<String, ChatPostMessage> messages = new LinkedHashMap<>();

    @Override
    protected LinkedHashMap<String, ChatPostMessage> getMessageMap() {
        return messages;
    }
}
