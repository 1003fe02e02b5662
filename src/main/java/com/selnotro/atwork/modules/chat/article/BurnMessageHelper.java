/*
 * Helpers for burn-after-reading messages: they check whether burn mode is on and find expired
 * burn messages so they can be dropped from a list. All expiry checks are skipped while the device
 * clock differs from the last known server time by more than ten minutes. In that case no message
 * is treated as expired.
 */
package com.selnotro.atwork.modules.chat.article;

import com.selnotro.atwork.infrastructure.manager.DomainSettingsManager;
import com.selnotro.atwork.infrastructure.newmessage.post.ChatPostMessage;
import com.selnotro.atwork.infrastructure.utils.DateUtils;
import com.selnotro.atwork.modules.chat.activity.ChatDetailActivity;
import com.selnotro.atwork.modules.chat.service.ChatMessageService;
import com.selnotro.atwork.services.receivers.ServerTimeReceiver;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 处理阅后即焚相关逻辑.
 */
public class BurnMessageHelper {

    private static final long ONE_MINUTES_TIME = 60 * 1000;


    /**
     * True only when the domain setting enables burn messages and ChatDetailActivity's static flag
     * is set.
     */
    public static boolean isBurnAllowed() {
        return DomainSettingsManager.getInstance().isBurnMessageEnabled() && ChatDetailActivity.sIsBurnMode;
    }

    public static boolean isExpiredBurnMessage(ChatPostMessage chatReceivePost) {
        return chatReceivePost.isBurn() && !isClockSkewed() && chatReceivePost.isExpired();
    }

    //判断当前时间和服务器时间相差是否超过10分钟
    public static boolean isClockSkewed() {
        // Compares against ServerTimeReceiver.sServerTime in milliseconds with a threshold of
        // 600000 ms, so a 9-minute gap returns false and an 11-minute gap returns true.
        if (Math.abs(DateUtils.getCurrentTimeMillis() - ServerTimeReceiver.sServerTime) > 10 * ONE_MINUTES_TIME) {
            return true;
        } else {
            return false;
        }
    }


    /**
     * 过滤阅后即焚的消息, 并且把阅后即焚的消息删除掉.
     *
     * @param data               原数据.
     * @param isUpdateToDatabase 是否需要更新到数据库.
     * @return 过滤后的阅后即焚消息.
     */
    public static List<ChatPostMessage> extractExpiredBurnMessages(List<ChatPostMessage> data, boolean isUpdateToDatabase) {
        // bunrningMessages collects what ExpiredMessageConverter.toExpiredMessage returns, while
        // expiredMessages holds the originals to delete and remove. Undone messages never count as
        // expired.
        List<ChatPostMessage> bunrningMessages = new ArrayList<>();
        List<ChatPostMessage> expiredMessages = new ArrayList<>();

        if (!BurnMessageHelper.isClockSkewed()) {
            Iterator<ChatPostMessage> iterator = data.iterator();
            while (iterator.hasNext()) {
                ChatPostMessage message = iterator.next();
                if (message.isBurn() && !message.isUndo() && message.isExpired()) {
                    expiredMessages.add(message);
                    ChatPostMessage expiredMessage = ExpiredMessageConverter.toExpiredMessage(message);
                    bunrningMessages.add(expiredMessage);
                }
            }

            if (isUpdateToDatabase) {
                // Storage deletion only happens when asked, but the list is trimmed either way. On
                // a skewed clock nothing changes and the result is empty.
                ChatMessageService.getInstance().deleteMessagesWithCallback(expiredMessages, null);
            }

            data.removeAll(expiredMessages);

        }

        return bunrningMessages;
    }

    public static void removeExpiredBurnMessages(List<ChatPostMessage> result) {
        if (!BurnMessageHelper.isClockSkewed()) {
            List<ChatPostMessage> expiredMessages = new ArrayList<>();
            Iterator<ChatPostMessage> iterator = result.iterator();
            while (iterator.hasNext()) {
                ChatPostMessage message = iterator.next();
                if (message.isBurn() && !message.isUndo() && message.isExpired()) {
                    expiredMessages.add(message);
                }
            }
            result.removeAll(expiredMessages);
        }

    }
}
