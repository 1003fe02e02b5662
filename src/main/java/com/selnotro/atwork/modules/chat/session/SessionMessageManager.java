package com.selnotro.atwork.modules.chat.session;

import com.selnotro.atwork.infrastructure.newmessage.post.ChatPostMessage;
import com.velbevan.db.service.dao.BaseMessageDao;

import java.util.Collections;

/**
 * Keeps a session's messages: stores one in the message table.
 */
public class SessionMessageManager {

    private static final SessionMessageManager sInstance = new SessionMessageManager();

    public static SessionMessageManager getInstance() {
        return sInstance;
    }

    public void saveMessage(ChatPostMessage message) {
        BaseMessageDao.getInstance().saveMessages(Collections.singletonList(message));
    }
}
