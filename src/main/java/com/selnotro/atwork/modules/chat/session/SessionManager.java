package com.selnotro.atwork.modules.chat.session;

import android.content.Context;
import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.infrastructure.model.Session;
import com.selnotro.atwork.infrastructure.model.SessionType;
import com.selnotro.atwork.infrastructure.newmessage.ChatStatus;
import com.selnotro.atwork.infrastructure.newmessage.messageEnum.ParticipantType;
import com.selnotro.atwork.infrastructure.newmessage.post.ChatPostMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.event.UndoEventMessage;
import com.selnotro.atwork.infrastructure.shared.LoginUserInfo;
import com.selnotro.atwork.modules.chat.article.ChatRefresher;
import com.selnotro.atwork.modules.chat.article.UndoMessageHelper;
import com.selnotro.atwork.modules.chat.model.SessionBuilder;
import com.selnotro.atwork.modules.configsetting.manager.ConfigSettingManager;
import com.velbevan.cache.CacheManager;
import com.velbevan.cache.MessageCache;
import com.velbevan.db.service.dao.BaseMessageDao;
import com.velbevan.db.service.dao.EmergencyMessageDao;
import com.velbevan.db.service.dao.SessionDao;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The sessions list: kept in memory (CacheManager) and in SQLite (SessionDao). Each message
 * sent or received updates its session's last message, time and unread count.
 */
public class SessionManager {

    private static final SessionManager sInstance = new SessionManager();

    /** Envelope ids of messages each user has read, by user id. */
    private final Map<String, Set<String>> mReadDeliveryIds = new HashMap<>();

    /** The session whose chat screen is open; its messages arrive read. */
    private volatile String mOpenSessionId;

    /** The application the sessions in memory belong to; a new application instance loads its own. */
    private Context mLoadedFor;

    public static SessionManager getInstance() {
        return sInstance;
    }

    private String me() {
        return LoginUserInfo.getInstance().getLoginUserId(AtworkApplication.baseContext);
    }

    /** Reads the stored sessions into memory, once. */
    public synchronized void loadSessions() {
        if (AtworkApplication.baseContext == mLoadedFor) {
            return;
        }
        clear();
        for (Session session : SessionDao.getInstance().queryAllSessions()) {
            CacheManager.getInstance().putSession(session);
        }
        mLoadedFor = AtworkApplication.baseContext;
    }

    /** Forgets the sessions in memory (log out). */
    public synchronized void clear() {
        CacheManager.getInstance().clear();
        mReadDeliveryIds.clear();
        mOpenSessionId = null;
        mLoadedFor = null;
    }

    /** The sessions, those set on top first, then the most recent first. */
    public List<Session> getSessions() {
        loadSessions();
        List<Session> sessions = new ArrayList<>(CacheManager.getInstance().getSessions());
        Collections.sort(sessions, (a, b) -> {
            if (a.isTop() != b.isTop()) {
                return a.isTop() ? -1 : 1;
            }
            return Long.compare(b.lastTimestamp, a.lastTimestamp);
        });
        return sessions;
    }

    /** The session with this identifier, or null; orgId is not needed to tell sessions apart. */
    public Session findSession(String identifier, String orgId) {
        loadSessions();
        return CacheManager.getInstance().getSession(identifier);
    }

    public void saveSession(Session session) {
        CacheManager.getInstance().putSession(session);
        SessionDao.getInstance().updateSession(session);
        SessionNoticeSource.getInstance().refresh();
    }

    public void deleteSession(Session session) {
        CacheManager.getInstance().removeByIds(Collections.singletonList(session.identifier));
        SessionDao.getInstance().deleteSession(session);
        SessionNoticeSource.getInstance().refresh();
    }

    /** A session is shielded when its new-message notice is switched off. */
    public boolean isSessionShielded(String identifier) {
        return ConfigSettingManager.INSTANCE.isSessionSilenced(identifier);
    }

    public synchronized void addReadDeliveryId(String userId, String deliveryId) {
        Set<String> ids = mReadDeliveryIds.get(userId);
        if (null == ids) {
            ids = new HashSet<>();
            mReadDeliveryIds.put(userId, ids);
        }
        ids.add(deliveryId);
    }

    public synchronized boolean containsReadDeliveryId(String userId, String deliveryId) {
        Set<String> ids = mReadDeliveryIds.get(userId);
        return null != ids && ids.contains(deliveryId);
    }

    /** The chat screen of this session opened (or closed, with null). */
    public void setOpenSession(String identifier) {
        mOpenSessionId = identifier;
    }

    /** Clears the unread count of the session. */
    public void markSessionRead(String identifier) {
        Session session = findSession(identifier, null);
        if (null != session && 0 != session.unread) {
            session.unread = 0;
            saveSession(session);
            ChatRefresher.refreshSessions();
        }
    }

    /**
     * A message was sent or arrived: its session (made when missing) shows it as the last
     * message; a message from another user to a session not open counts as unread.
     */
    public Session updateWithMessage(ChatPostMessage message) {
        String me = me();
        String identifier = BaseMessageDao.sessionIdOf(message, me);
        boolean fromMe = null != message.from && message.from.equals(me);
        Session session = findSession(identifier, null);
        if (null == session) {
            session = new Session();
            session.identifier = identifier;
            session.orgId = message.mOrgId;
            session.type = ParticipantType.Discussion == message.mToType ? SessionType.Discussion
                    : ParticipantType.App == message.mFromType ? SessionType.Service : SessionType.User;
            session.name = SessionType.Discussion == session.type || fromMe ? message.mToName : message.mFromName;
        }
        if (message.deliveryTime >= session.lastTimestamp) {
            setLastMessage(session, message);
        }
        if (!fromMe && !identifier.equals(mOpenSessionId) && !message.isUndo()) {
            session.unread++;
        }
        if (!fromMe && message.isEmergency() && !message.isEmergencyConfirmed()) {
            EmergencyMessageDao.getInstance().addMessage(identifier, message);
            session.lastMessageShowType = Session.ShowType.Emergency;
        }
        saveSession(session);
        return session;
    }

    private void setLastMessage(Session session, ChatPostMessage message) {
        session.lastMessageId = message.deliveryId;
        session.lastTimestamp = message.deliveryTime;
        session.lastMessageStatus = message.chatStatus;
        session.lastMessageText = message.isUndo()
                ? UndoMessageHelper.getUndoTipText(AtworkApplication.baseContext, message)
                : message.getSessionShowTitle();
        if (Session.ShowType.Emergency != session.lastMessageShowType) {
            session.lastMessageShowType = Session.ShowType.Text;
        }
    }

    /** The send state of a session's last message changed. */
    public void updateSendStatus(ChatPostMessage message) {
        Session session = findSession(BaseMessageDao.sessionIdOf(message, me()), null);
        if (null != session && message.deliveryId.equals(session.lastMessageId)) {
            session.lastMessageStatus = message.chatStatus;
            saveSession(session);
        }
    }

    /** The session's last message was recalled: it shows the undo tip instead. */
    public void updateSessionStatus(Session session, UndoEventMessage undoEventMessage) {
        if (!undoEventMessage.mEnvIds.contains(session.lastMessageId)) {
            return;
        }
        session.lastMessageText = UndoMessageHelper.getUndoTipText(AtworkApplication.baseContext, undoEventMessage);
        saveSession(session);
    }

    /** Sessions whose last message is one of deliveryIds show their newest remaining message. */
    public void refreshSessionByIds(String userId, Collection<String> deliveryIds) {
        for (Session session : getSessions()) {
            if (deliveryIds.contains(session.lastMessageId)) {
                refreshLastMessage(session);
            }
        }
        ChatRefresher.refreshSessions();
    }

    /** Shows the newest stored, not hidden message of the session as its last message. */
    public void refreshLastMessage(Session session) {
        session.lastMessageId = null;
        session.lastMessageText = "";
        session.lastMessageStatus = ChatStatus.Sended;
        for (ChatPostMessage message : BaseMessageDao.getInstance().queryRecentMessages(AtworkApplication.baseContext, session.identifier)) {
            if (!message.isHide()) {
                setLastMessage(session, message);
                break;
            }
        }
        saveSession(session);
    }

    /** Stores the session with this identifier again; refresh reloads the sessions list. */
    public void updateSession(Context context, String identifier, boolean refresh) {
        Session session = findSession(identifier, null);
        if (null != session) {
            saveSession(session);
        }
        if (refresh) {
            ChatRefresher.refreshSessions();
        }
    }

    /**
     * A chat is opened with someone: their session is made when there is none yet (it shows in
     * the sessions list from then on) and its name is kept up to date.
     */
    public Session enterSession(SessionBuilder builder) {
        Session session = findSession(builder.getIdentifier(), null);
        Session built = builder.build();
        if (null == session) {
            session = built;
        } else if (null != built.name) {
            session.name = built.name;
        }
        saveSession(session);
        return session;
    }

    /** Saves the builder's session unless one with its identifier is there already. */
    public Session saveSession(SessionBuilder builder) {
        Session session = findSession(builder.getIdentifier(), builder.getOrgId());
        if (null == session) {
            session = builder.build();
            saveSession(session);
        }
        return session;
    }

    /** Deletes the session with this identifier, if there is one. */
    public void deleteSession(String identifier) {
        Session session = findSession(identifier, null);
        if (null != session) {
            deleteSession(session);
        }
    }

    /** The sessions of discussions (group chats), in the list's order. */
    public List<Session> getDiscussionSessions() {
        List<Session> discussions = new ArrayList<>();
        for (Session session : getSessions()) {
            if (SessionType.Discussion == session.type) {
                discussions.add(session);
            }
        }
        return discussions;
    }

    /**
     * Keeps messages fetched from the server for the conversation (stored and cached; the session
     * shows the newest).
     */
    public void addMessages(String identifier, com.selnotro.atwork.infrastructure.newmessage.messageEnum.ParticipantType participantType, List<ChatPostMessage> messages) {
        if (messages.isEmpty()) {
            return;
        }
        BaseMessageDao.getInstance().saveMessages(messages);
        for (ChatPostMessage message : messages) {
            MessageCache.getInstance().addMessage(BaseMessageDao.sessionIdOf(message, me()), message);
        }
        updateWithMessage(messages.get(messages.size() - 1));
    }

    public synchronized void removeReadDeliveryId(String userId, String deliveryId) {
        Set<String> ids = mReadDeliveryIds.get(userId);
        if (null != ids) {
            ids.remove(deliveryId);
        }
    }

    /** The message deliveryId failed to send: a session ending with it shows it as not sent. */
    public void markSessionNotSent(String deliveryId) {
        for (Session session : getSessions()) {
            if (deliveryId.equals(session.lastMessageId)) {
                session.lastMessageStatus = ChatStatus.Not_Send;
                saveSession(session);
            }
        }
    }
}
