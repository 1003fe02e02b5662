/*
 * Base for the bing caches, which gather ChatPostMessage objects by delivery id in arrival order.
 * addMessage admits a message only if it passes the relevance filter. A later flushMessages call
 * does several things in turn: it marks the cached bing posts unread in UnreadBingDao, can hand
 * the newest message to the float window, refreshes the badge and detail UI, and then empties the
 * map. Each subclass supplies its own map through getMessageMap, so all state lives in the
 * subclass.
 */
package com.selnotro.atwork.modules.bing.service;

import android.content.Context;

import com.velbevan.db.service.dao.UnreadBingDao;
import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.infrastructure.model.user.User;
import com.selnotro.atwork.infrastructure.newmessage.ReadStatus;
import com.selnotro.atwork.infrastructure.newmessage.post.ChatPostMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.bing.BingPostMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.TextChatMessage;
import com.selnotro.atwork.infrastructure.utils.CollectionUtils;
import com.selnotro.atwork.infrastructure.utils.MapUtil;
import com.selnotro.atwork.manager.FloatWindowManager;
import com.selnotro.atwork.modules.bing.manager.BingManager;
import com.selnotro.atwork.modules.bing.util.BingMessageFormatter;
import com.selnotro.atwork.modules.bing.fragment.BingDetailFragment;
import com.selnotro.atwork.modules.bing.model.BingRoom;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public abstract class BingMessageCacheBase {

    /**
     * Must return the same live map on every call, because add, remove and flush all mutate it in
     * place.
     */
    protected abstract LinkedHashMap<String, ChatPostMessage> getMessageMap();

    /**
     * Keyed by deliveryId, so adding a message whose id is already present replaces the value but
     * keeps the key's original insertion position.
     */
    public void addMessage(ChatPostMessage message) {
        if (shouldCacheMessage(message)) {
            getMessageMap().put(message.deliveryId, message);
        }
    }

    /**
     * The cases are checked in order. A bing post in a group the current user is in is always
     * kept. Any other message sent by the current user is dropped. From other senders, undo
     * messages and messages not marked Unread are dropped. Of the rest, text messages that @ the
     * current user are kept, as are messages whose target room the current user created.
     */
    private boolean shouldCacheMessage(ChatPostMessage message) {
        Context appContext = AtworkApplication.baseContext;

        // 我在群内的气泡
        if (message instanceof BingPostMessage && ((BingPostMessage) message).isSelfInGroup(AtworkApplication.baseContext)) {
            return true;
        }

        // 对方的消息
        if (!User.isCurrentUser(appContext, message.from)) {
            // 收到撤销消息
            if (message.isUndo()) {
                return false;
            }

            // 未读消息
            if (ReadStatus.Unread != message.read) {
                return false;
            }

            // @我的消息
            boolean atMe = false;
            // Only text messages can count as @-me; any other type leaves atMe false and falls
            // through to the creator check.
            if (message instanceof TextChatMessage) {
                TextChatMessage textMessage = (TextChatMessage) message;
                atMe = textMessage.isAtMe(AtworkApplication.baseContext);
            }

            if (atMe) {
                return true;
            }

            // 我是创建者的群或气泡
            BingRoom bingRoom = FloatWindowManager.getInstance().getBingRoom(AtworkApplication.baseContext, message.to);
            if (bingRoom != null && bingRoom.isCreator(AtworkApplication.baseContext)) {
                return true;
            }

            // 其他消息
            return false;
        }

        return false;
    }

    public void removeMessage(String deliveryId) {
        LinkedHashMap<String, ChatPostMessage> messages = getMessageMap();
        messages.remove(deliveryId);
    }

    public void flushMessages(boolean saveToFloatNotice) {
        LinkedHashMap<String, ChatPostMessage> messages = getMessageMap();
        // Returning on an empty map skips the DB, badge and UI work entirely, and also guarantees
        // the list below is non-empty.
        if (MapUtil.isEmpty(messages)) {
            return;
        }

        // 更新UnreadBing表
        List<BingPostMessage> bingPosts = new ArrayList<>();
        // Only BingPostMessage entries update the unread table; replies and other cached messages
        // are skipped here but still trigger the UI refresh.
        for(ChatPostMessage message : messages.values()) {
            if (message instanceof BingPostMessage) {
                bingPosts.add((BingPostMessage) message);
            }
        }
        if (!CollectionUtils.isEmpty(bingPosts)) {
            List<BingRoom> bingRooms = BingMessageFormatter.formatMessages(bingPosts);
            UnreadBingDao.getInstance().markAllUnread(bingRooms);
        }

        // 保存最后一条消息到气泡悬浮窗
        List<ChatPostMessage> messageList = new ArrayList<>(messages.values());
        if (saveToFloatNotice) {
            // LinkedHashMap keeps insertion order, so the last element is the first-inserted
            // position of the most recently new key. For example, after adding ids a, b, c and
            // then re-adding a, c is saved.
            ChatPostMessage floatMsg = messageList.get(messageList.size() - 1);
            FloatWindowManager.getInstance().saveLastMessage(floatMsg);
        }

        // 刷新UI
        BingManager.clearCache();
        BingManager.refreshBadge();
        BingDetailFragment.broadcastRefreshUi();

        // 清空消息
        messages.clear();
    }
}
