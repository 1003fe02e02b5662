package com.selnotro.atwork.infrastructure.model.chat;

import com.selnotro.atwork.infrastructure.newmessage.messageEnum.ParticipantType;
import com.selnotro.atwork.infrastructure.newmessage.post.ChatPostMessage;

import java.util.Map;

/**
 * A notice to the giver: what was not taken of a red envelope went back to the balance, with the
 * chat it was given in.
 */
public class RedEnvelopeRollbackNoticeChatMessage extends ChatPostMessage {

    public static final String TYPE = "RED_ENVELOPE_ROLLBACK_NOTICE";

    /** Cents that went back. */
    public long mTransactionAmount;

    public String mTransactionDomainId;

    public ParticipantType mConversationType;

    public String mConversationId;

    public String mConversationName;

    public static RedEnvelopeRollbackNoticeChatMessage getRollbackNoticeFromJson(Map<String, Object> m) {
        RedEnvelopeRollbackNoticeChatMessage message = new RedEnvelopeRollbackNoticeChatMessage();
        message.initChatTypeMessageValue(m);
        Map<String, Object> body = (Map<String, Object>) m.get("body");
        message.mTransactionAmount = getLong(body, "amount");
        message.mTransactionDomainId = getString(body, "domain_id");
        message.mConversationType = ParticipantType.toParticipantType(getString(body, "conversation_type"));
        message.mConversationId = getString(body, "conversation_id");
        message.mConversationName = getString(body, "conversation_name");
        return message;
    }

    @Override
    public String getSessionShowTitle() {
        return "[Red envelope returned]";
    }
}
