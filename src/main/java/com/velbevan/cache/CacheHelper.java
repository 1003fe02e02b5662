package com.velbevan.cache;

import com.selnotro.atwork.infrastructure.model.Session;
import com.selnotro.atwork.manager.SessionCacheManager;
import com.selnotro.atwork.modules.chat.article.ChatRefresher;
import com.selnotro.atwork.modules.chat.session.SessionManager;

/**
 * Empties the in-memory caches that hold messages, after the stored messages were cleared; the
 * sessions show no last message and no unread messages any more.
 */
public class CacheHelper {

    private static final CacheHelper sInstance = new CacheHelper();

    public static CacheHelper getInstance() {
        return sInstance;
    }

    public void clear() {
        SessionCacheManager.getInstance().clear();
        MessageCache.getInstance().clear();
        for (Session session : SessionManager.getInstance().getSessions()) {
            session.lastMessageShowType = Session.ShowType.Text;
            session.unread = 0;
            SessionManager.getInstance().refreshLastMessage(session);
        }
        ChatRefresher.refreshSessions();
    }
}
