/*
 * Lazily created singleton holding the bing posts and replies that BingMessageManager collects
 * while fetching. The base class decides what gets stored, and saveFetchResult drains the map with
 * flushMessages(false) once a fetch has been saved.
 */
package com.selnotro.atwork.modules.bing.service;

import com.selnotro.atwork.infrastructure.newmessage.post.ChatPostMessage;

import java.util.LinkedHashMap;

public class BingMessageCache extends BingMessageCacheBase {

    private static final Object sLock = new Object();
    private static BingMessageCache instance = null;

    public static BingMessageCache getInstance() {
        if (null == instance) {
            synchronized (sLock) {
                if (null == instance) {
                    instance = new BingMessageCache();
                }
            }
        }
        return instance;
    }

    /**
     * One map per subclass instance, so flushing this cache leaves the other caches untouched.
     */
    private LinkedHashMap<String, ChatPostMessage> messages = new LinkedHashMap<>();

    @Override
    protected LinkedHashMap<String, ChatPostMessage> getMessageMap() {
        return messages;
    }
}
