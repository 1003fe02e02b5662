/*
 * Applies a hide event to the current user's messages and filters hidden messages out of lists.
 * hideMessage first removes the listed messages from the cache and hides them in the database. It
 * then refreshes the affected sessions, broadcasts the hidden ids and finally sends the undo
 * broadcast for the same event.
 */
package com.selnotro.atwork.modules.chat.article;

import com.velbevan.cache.MessageCache;
import com.velbevan.db.service.dao.BaseMessageDao;
import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.infrastructure.newmessage.post.ChatPostMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.event.HideEventMessage;
import com.selnotro.atwork.modules.chat.session.SessionManager;
import com.selnotro.atwork.utils.FileSizeUtils;
import com.selnotro.atwork.utils.MessageBroadcastUtil;

import java.util.ArrayList;
import java.util.List;

public class HiddenMessageHelper {

    public static void hideMessage(HideEventMessage message) {
        // The login user for the event decides whose cache and sessions are touched.
        String myId = FileSizeUtils.getLoginUser(message).mUserId;

        hideMessageLocally(message, myId);


        SessionManager.getInstance().refreshSessionByIds(myId, message.mEnvIds);
        MessageBroadcastUtil.broadcastHiddenMessages(AtworkApplication.baseContext, (ArrayList<String>) message.mEnvIds);

        UndoMessageHelper.broadcastUndoMessage(message);
    }

    private static void hideMessageLocally(HideEventMessage message, String myId) {
        MessageCache.getInstance().removeMessages(myId, message.mEnvIds);
        BaseMessageDao.getInstance().hideMessages(message);
    }

    public static void removeHiddenMessages(List<ChatPostMessage> chatPostMessages) {
        // Matches are collected first and removed in one call, because removing during a for-each
        // loop over an ArrayList throws ConcurrentModificationException.
        List<ChatPostMessage> expiredMessages = new ArrayList<>();

        for(ChatPostMessage chatPostMessage : chatPostMessages) {
            if(chatPostMessage.isHide()) {
                expiredMessages.add(chatPostMessage);
            }
        }

        chatPostMessages.removeAll(expiredMessages);
    }
}
