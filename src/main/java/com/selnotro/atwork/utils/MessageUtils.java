package com.selnotro.atwork.utils;

import android.content.Context;

import com.selnotro.atwork.infrastructure.model.Session;
import com.selnotro.atwork.infrastructure.newmessage.post.ChatPostMessage;
import com.selnotro.atwork.infrastructure.shared.LoginUserInfo;
import com.selnotro.atwork.modules.chat.session.SessionManager;
import com.velbevan.db.service.dao.BaseMessageDao;

/**
 * Keeps a session in step with its stored messages.
 */
public class MessageUtils {

    /** A message of the session changed or went away: the session shows its newest message. */
    public static void updateMessage(Context context, ChatPostMessage message) {
        String sessionId = BaseMessageDao.sessionIdOf(message, LoginUserInfo.getInstance().getLoginUserId(context));
        Session session = SessionManager.getInstance().findSession(sessionId, null);
        if (null != session && message.deliveryId.equals(session.lastMessageId)) {
            SessionManager.getInstance().refreshLastMessage(session);
        }
    }
}
