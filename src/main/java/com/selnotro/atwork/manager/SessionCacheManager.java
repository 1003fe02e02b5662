package com.selnotro.atwork.manager;

import com.selnotro.atwork.modules.chat.session.SessionManager;
import com.velbevan.cache.MessageCache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * In-memory cache of the session list; emptied before a login and at log-out, with the sessions
 * and messages the managers keep in memory, so no other user's sessions show.
 */
public class SessionCacheManager {

    private static final SessionCacheManager sInstance = new SessionCacheManager();

    private final Map<String, Object> mSessions = new ConcurrentHashMap<>();

    public static SessionCacheManager getInstance() {
        return sInstance;
    }

    public void clear() {
        mSessions.clear();
        SessionManager.getInstance().clear();
        MessageCache.getInstance().clear();
    }
}
