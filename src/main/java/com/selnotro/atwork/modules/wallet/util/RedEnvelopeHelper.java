package com.selnotro.atwork.modules.wallet.util;

import com.google.gson.JsonObject;
import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.infrastructure.model.wallet.RedEnvelopeRule;
import com.selnotro.atwork.infrastructure.newmessage.ReadStatus;
import com.selnotro.atwork.infrastructure.newmessage.messageEnum.ParticipantType;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.RedEnvelopeChatMessage;
import com.selnotro.atwork.infrastructure.shared.LoginUserInfo;
import com.selnotro.atwork.infrastructure.support.AppConfig;
import com.selnotro.atwork.modules.chat.sender.ChatMessageSender;

import java.util.List;
import java.util.UUID;

/**
 * Red envelope messages: made from the envelopes the wallet gave, and sent into their chats. Once
 * the chat has sent one, ACTION_RED_ENVELOPE_SEND_SUCCESSFULLY names its delivery id.
 */
public class RedEnvelopeHelper {

    public static final String ACTION_RED_ENVELOPE_SEND_SUCCESSFULLY = "ACTION_RED_ENVELOPE_SEND_SUCCESSFULLY";

    public static final String DATA_MSG_IDS = "DATA_MSG_IDS";

    /** The chat message for an envelope the server gave (its detail JSON). */
    public static RedEnvelopeChatMessage newMessage(JsonObject envelope) {
        RedEnvelopeChatMessage message = new RedEnvelopeChatMessage();
        message.deliveryId = UUID.randomUUID().toString();
        message.deliveryTime = System.currentTimeMillis();
        message.from = LoginUserInfo.getInstance().getLoginUserId(AtworkApplication.baseContext);
        message.mFromDomain = AppConfig.DOMAIN_ID;
        message.to = envelope.get("receiver_id").getAsString();
        message.mToDomain = string(envelope, "receiver_domain_id");
        message.mToName = string(envelope, "receiver_name");
        message.mToType = "DISCUSSION".equals(string(envelope, "participant_type")) ? ParticipantType.Discussion : ParticipantType.User;
        message.read = ReadStatus.AbsolutelyRead;
        message.mTransactionId = envelope.get("transaction_id").getAsString();
        message.mRemark = string(envelope, "remark");
        message.mRedEnvelopeRule = RedEnvelopeRule.valueOf(envelope.get("rule").getAsString());
        message.mAmount = envelope.get("amount").getAsLong();
        message.mCount = envelope.get("count").getAsInt();
        return message;
    }

    private static String string(JsonObject json, String key) {
        return json.has(key) && !json.get(key).isJsonNull() ? json.get(key).getAsString() : null;
    }

    /** Hands the messages to the chat, which reports each one sent (ChatMessageSender). */
    public static void sendToChat(List<RedEnvelopeChatMessage> messages) {
        for (RedEnvelopeChatMessage message : messages) {
            ChatMessageSender.sendMessage(message);
        }
    }

    /**
     * Whether the giver's own bubble offers the detail link: always for a one-to-one envelope (the
     * giver cannot open it), for a group one once it is over (taken out, expired) or she took a share.
     */
    public static boolean canCheckDetail(RedEnvelopeChatMessage message) {
        return !message.isFromDiscussionChat() || message.mSnappedUp || message.mRedEnvelopeExpired || 0 < message.mGrabbedMoney;
    }
}
