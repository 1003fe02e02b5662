package com.velbevan.cache;

import com.selnotro.atwork.manager.SessionCacheManager;

/**
 * Empties the in-memory caches that hold messages, after the stored messages were cleared.
 */
public class CacheHelper {

    private static final CacheHelper sInstance = new CacheHelper();

    public static CacheHelper getInstance() {
        return sInstance;
    }

    public void clear() {
        SessionCacheManager.getInstance().clear();
    }
}
