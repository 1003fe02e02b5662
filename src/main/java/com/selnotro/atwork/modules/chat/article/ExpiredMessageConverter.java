package com.selnotro.atwork.modules.chat.article;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.model.chat.SystemChatMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.ChatPostMessage;

/**
 * Turns an expired burn-after-reading message into the tip line shown (and stored) in its place.
 */
public class ExpiredMessageConverter {

    public static ChatPostMessage toExpiredMessage(ChatPostMessage message) {
        SystemChatMessage expired = new SystemChatMessage();
        // its own id: stored, it stays when the burned message is deleted
        expired.deliveryId = message.deliveryId + "-burned";
        expired.deliveryTime = message.deliveryTime;
        expired.from = message.from;
        expired.to = message.to;
        expired.mFromType = message.mFromType;
        expired.mToType = message.mToType;
        expired.content = AtworkApplication.getResourceString(R.string.tip_burn_message_expired);
        return expired;
    }
}
