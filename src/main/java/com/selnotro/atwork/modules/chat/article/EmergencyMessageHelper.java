/*
 * Confirms emergency messages and reads pending ones. Confirming flags the message in the cache
 * and in the database and drops its pending record from EmergencyMessageDao. It then clears the
 * session's emergency marker once no pending records remain, and refreshes the message and chat
 * views. loadChatMessages reads pending records on the ThreadPoolHolder executor and hands them to
 * the caller on the main thread.
 */
package com.selnotro.atwork.modules.chat.article;

import android.annotation.SuppressLint;
import android.os.AsyncTask;

import com.velbevan.cache.MessageCache;
import com.velbevan.db.service.dao.BaseMessageDao;
import com.velbevan.db.service.dao.EmergencyMessageDao;
import com.velbevan.db.service.dao.SessionDao;
import com.velbevan.threadpool.ThreadPoolHolder;
import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.infrastructure.model.Session;
import com.selnotro.atwork.infrastructure.newmessage.post.ChatPostMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.TextChatMessage;
import com.selnotro.atwork.infrastructure.utils.ListUtil;
import com.selnotro.atwork.modules.chat.session.SessionManager;

import java.util.List;

public class EmergencyMessageHelper {

    /**
     * 确认加急消息
     */
    @SuppressLint("StaticFieldLeak")
    public static void confirmEmergencyMessage(String againstId, String msgId) {
        // Both the cached copy and the stored copy get the flag; either may be absent and is then
        // skipped.
        ChatPostMessage lastMessage = MessageCache.getInstance().findMessage(againstId, msgId);
        if (lastMessage != null) {
            lastMessage.setEmergencyConfirm();
        }

        ChatPostMessage chatPostMessage = BaseMessageDao.getInstance().queryMessage(AtworkApplication.baseContext, againstId, msgId);
        if (chatPostMessage != null) {
            chatPostMessage.setEmergencyConfirm();
            BaseMessageDao.getInstance().updateMessage(chatPostMessage);
        }

        // The pending record must be removed before clearEmergencySession, which keeps the marker
        // while any record for the session remains. Here that check runs on the calling thread.
        EmergencyMessageDao.getInstance().removeMessages(ListUtil.makeSingleList(msgId));
        clearEmergencySession(againstId);
        ChatRefresher.refreshMessage(msgId);
        ChatRefresher.refreshChat();
    }


    /**
     * 在后台清除会话的加急标志
     */
    @SuppressLint("StaticFieldLeak")
    private static void clearEmergencyInBackground(String againstId) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                clearEmergencySession(againstId);
                return null;
            }
        }.executeOnExecutor(ThreadPoolHolder.getExecutor());
    }

    private static void clearEmergencySession(String againstId) {
        Session existSession = SessionManager.getInstance().findSession(againstId, null);
        // Leaves the session alone unless it exists and currently shows the emergency type.
        if (null == existSession || Session.ShowType.Emergency != existSession.lastMessageShowType) {
            return;
        }

        //若数据库里面还有加急消息，那么先不去掉“加急标志”
        if (EmergencyMessageDao.getInstance().hasMessages(againstId)) {
            return;
        }

        // Switching back to Text removes the marker; the change is saved and the session list is
        // asked to refresh.
        existSession.lastMessageShowType = Session.ShowType.Text;

        SessionDao.getInstance().updateSession(existSession);

        ChatEventHelper.refreshSessionList();

    }

    /**
     * 确认加急文本消息
     */
    public static void confirmEmergencyTextMessage(final TextChatMessage textChatMessage) {
        // The flag is set on the passed object and stored, and its pending emergency record, keyed
        // by deliveryId, is removed.
        textChatMessage.setEmergencyConfirm();

        BaseMessageDao.getInstance().updateMessage(textChatMessage);
        EmergencyMessageDao.getInstance().removeMessages(ListUtil.makeSingleList(textChatMessage.deliveryId));

        // Unlike confirmEmergencyMessage, this clears the session on the executor, is keyed by the
        // sender id from, and does not touch the cached copy.
        clearEmergencyInBackground(textChatMessage.from);
        ChatRefresher.refreshMessage(textChatMessage.deliveryId);
        ChatRefresher.refreshChat();
    }


    @SuppressLint("StaticFieldLeak")
    public static void loadChatMessages(final String sessionId, final MessageListCallback callback) {
        // doInBackground runs on the executor, and onPostExecute hands the DAO's list to the
        // callback on the main thread. The callback must not be null.
        new AsyncTask<Void, Void, List<ChatPostMessage>>() {
            @Override
            protected List<ChatPostMessage> doInBackground(Void... params) {
                return EmergencyMessageDao.getInstance().queryMessages(AtworkApplication.baseContext, sessionId);
            }

            @Override
            protected void onPostExecute(List<ChatPostMessage> chatPostMessages) {
                callback.result(chatPostMessages);
            }
        }.executeOnExecutor(ThreadPoolHolder.getExecutor());
    }

    public interface MessageListCallback {
        void result(List<ChatPostMessage> result);
    }


}
