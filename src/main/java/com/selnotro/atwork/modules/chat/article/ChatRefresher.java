package com.selnotro.atwork.modules.chat.article;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.infrastructure.model.Session;
import com.selnotro.atwork.infrastructure.model.user.User;
import com.selnotro.atwork.modules.chat.session.SessionManager;

/**
 * Asks the open chat screen and the sessions list to reload, by local broadcast.
 */
public class ChatRefresher {

    public static final String ACTION_REFRESH_CHAT = "REFRESH_CHAT";

    public static final String ACTION_REFRESH_SESSIONS = "REFRESH_SESSIONS";

    public static final String DATA_MESSAGE_ID = "DATA_MESSAGE_ID";

    /** Reloads both the chat screen and the sessions list. */
    public static void refresh() {
        refreshChat();
        refreshSessions();
    }

    public static void refreshChat() {
        send(new Intent(ACTION_REFRESH_CHAT));
    }

    /** Redraws one message on the chat screen. */
    public static void refreshMessage(String deliveryId) {
        send(new Intent(ACTION_REFRESH_CHAT).putExtra(DATA_MESSAGE_ID, deliveryId));
    }

    public static void refreshSessions() {
        send(new Intent(ACTION_REFRESH_SESSIONS));
    }

    private static void send(Intent intent) {
        LocalBroadcastManager.getInstance(AtworkApplication.baseContext).sendBroadcast(intent);
    }

    /** A user's name changed: their session (if any) takes it, then the chat screens reload. */
    public static void refresh(Context context, User user) {
        updateSessionUser(context, user);
        refresh();
    }

    /** The session with this user takes the user's current name and is stored again. */
    public static void updateSessionUser(Context context, User user) {
        if (null == user) {
            return;
        }
        Session session =
                SessionManager.getInstance().findSession(user.mUserId, null);
        if (null != session && null != user.mName) {
            session.name = user.mName;
            SessionManager.getInstance().saveSession(session);
        }
    }
}
