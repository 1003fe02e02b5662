package com.selnotro.atwork.infrastructure.model.chat;

import com.selnotro.atwork.infrastructure.newmessage.post.ChatPostMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.notify.BingNotifyMessage;

/**
 * A row among a bing's replies saying that a receiver (from) confirmed the bing; it is no reply
 * of its own, so it can't be recalled.
 */
public class BingConfirmChatMessage extends ChatPostMessage {

    public static BingConfirmChatMessage fromNotify(BingNotifyMessage notify) {
        BingConfirmChatMessage message = new BingConfirmChatMessage();
        message.deliveryId = notify.deliveryId;
        message.deliveryTime = notify.deliveryTime;
        message.from = notify.mOperator;
        message.mFromDomain = notify.mFromDomain;
        message.to = notify.mBingId;
        return message;
    }
}
