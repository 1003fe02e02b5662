package com.selnotro.atwork.infrastructure.newmessage.post.chat;

import android.content.Context;

import com.selnotro.atwork.infrastructure.model.wallet.RedEnvelopeInfo;
import com.selnotro.atwork.infrastructure.model.wallet.RedEnvelopeRule;
import com.selnotro.atwork.infrastructure.newmessage.messageEnum.ParticipantType;
import com.selnotro.atwork.infrastructure.newmessage.post.ChatPostMessage;
import java.util.Map;

/**
 * A red envelope in a chat: the wallet transaction it stands for, its rule and greeting, and what
 * the login user took from it.
 */
public class RedEnvelopeChatMessage extends ChatPostMessage implements RedEnvelopeInfo, Cloneable {

    public static final String TYPE = "RED_ENVELOPE";

    public String mTransactionId;

    public String mRemark;

    public RedEnvelopeRule mRedEnvelopeRule = RedEnvelopeRule.EQUIVALENT;

    /** The envelope's total in cents and its number of shares. */
    public long mAmount;

    public int mCount;

    /** What the login user took, in cents; 0 until taken. */
    public long mGrabbedMoney;

    /** Every share is taken. */
    public boolean mSnappedUp;

    public boolean mRedEnvelopeExpired;

    public RedEnvelopeChatMessage() {
        mType = TYPE;
    }

    /** A red envelope that arrived in a chat: the envelope and the body the sender posted. */
    public static RedEnvelopeChatMessage getRedEnvelopeChatMessageFromJson(Map<String, Object> m) {
        RedEnvelopeChatMessage message = new RedEnvelopeChatMessage();
        message.initChatTypeMessageValue(m);
        Map<String, Object> body = (Map<String, Object>) m.get("body");
        message.mTransactionId = getString(body, "transaction_id");
        message.mRemark = getString(body, "remark");
        message.mRedEnvelopeRule = RedEnvelopeRule.valueOf(getString(body, "rule"));
        message.mAmount = getLong(body, "amount");
        message.mCount = (int) getLong(body, "count");
        return message;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    @Override
    public String getSessionShowTitle() {
        return "[Red envelope] " + mRemark;
    }

    @Override
    public String getSenderId() {
        return from;
    }

    @Override
    public String getSenderDomainId() {
        return mFromDomain;
    }

    @Override
    public String getReceiverId() {
        return to;
    }

    @Override
    public String getRemark() {
        return mRemark;
    }

    @Override
    public RedEnvelopeRule getRedEnvelopeRule() {
        return mRedEnvelopeRule;
    }

    @Override
    public long getGrabbedMoney(Context context) {
        return mGrabbedMoney;
    }

    @Override
    public boolean isFromDiscussionChat() {
        return ParticipantType.Discussion == mToType;
    }
}
