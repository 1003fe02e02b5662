/*
 * Holds the process's sessions in one shared map keyed by session identifier. Every method locks
 * the single instance, so calls from different threads never interleave inside the map.
 */
package com.velbevan.cache;

import com.selnotro.atwork.infrastructure.model.Session;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * In-memory caches shared by the managers; here the sessions list, by identifier.
 */
public class CacheManager {

    private static final CacheManager sInstance = new CacheManager();

    /**
     * LinkedHashMap keeps sessions in first-insertion order; putting an identifier that is already
     * present replaces the session but keeps its old position.
     */
    private final Map<String, Session> mSessions = new LinkedHashMap<>();

    public static CacheManager getInstance() {
        return sInstance;
    }

    public synchronized Session getSession(String identifier) {
        return mSessions.get(identifier);
    }

    public synchronized void putSession(Session session) {
        mSessions.put(session.identifier, session);
    }

    /**
     * Returns a copy, so a caller can iterate it while other threads put or remove sessions.
     */
    public synchronized Collection<Session> getSessions() {
        return new ArrayList<>(mSessions.values());
    }

    public synchronized void removeByIds(Collection<String> identifiers) {
        for (String identifier : identifiers) {
            mSessions.remove(identifier);
        }
    }

    public synchronized void clear() {
        mSessions.clear();
    }
}
