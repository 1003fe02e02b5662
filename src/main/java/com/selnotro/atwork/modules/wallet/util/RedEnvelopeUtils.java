package com.selnotro.atwork.modules.wallet.util;

import com.selnotro.atwork.infrastructure.newmessage.post.chat.RedEnvelopeChatMessage;
import com.selnotro.atwork.modules.chat.article.ChatRefresher;
import com.velbevan.db.service.dao.BaseMessageDao;
import com.velbevan.threadpool.ThreadPoolHolder;

/**
 * Keeps a red envelope message in step with the server: taken out, expired, the login user's share.
 * Each change is stored and the message redrawn.
 */
public class RedEnvelopeUtils {

    public static void markSnappedUp(RedEnvelopeChatMessage message) {
        message.mSnappedUp = true;
        save(message);
    }

    public static void markExpired(RedEnvelopeChatMessage message) {
        message.mRedEnvelopeExpired = true;
        save(message);
    }

    public static void saveGrabbedMoney(RedEnvelopeChatMessage message, long grabbedMoney) {
        message.mGrabbedMoney = grabbedMoney;
        save(message);
    }

    private static void save(RedEnvelopeChatMessage message) {
        ThreadPoolHolder.getExecutor().execute(() -> {
            BaseMessageDao.getInstance().updateMessage(message);
            ChatRefresher.refreshMessage(message.deliveryId);
        });
    }
}
