/*
 * Builds the body of a red envelope for one chat through chained setters starting from create();
 * each field serializes under its JSON name. The target chat is given by participant_type,
 * source_id, domain_id and source_name. Reference fields left null are omitted by Gson, while
 * amount and count are primitives and always appear, as 0 when unset.
 */
package com.selnotro.atwork.api.sdk.wallet.request;

import com.google.gson.annotations.SerializedName;
import com.selnotro.atwork.infrastructure.model.wallet.RedEnvelopeRule;
import com.selnotro.atwork.infrastructure.newmessage.messageEnum.ParticipantType;

/**
 * A red envelope for one chat: the total in cents split into count shares by the rule, paid with
 * the pay password.
 */
public class NormalRedEnvelopeRequest {

    @SerializedName("rule")
    public RedEnvelopeRule mRule;

    /**
     * Total in cents for all shares together, e.g. 1000 with count 4 is 10.00 split into 4 shares
     * as the rule decides.
     */
    @SerializedName("amount")
    public long mAmount;

    @SerializedName("count")
    public int mCount;

    @SerializedName("password")
    public String mPassword;

    /** USER or DISCUSSION. */
    @SerializedName("participant_type")
    public String mParticipantType;

    @SerializedName("source_id")
    public String mSourceId;

    @SerializedName("domain_id")
    public String mDomainId;

    @SerializedName("source_name")
    public String mSourceName;

    @SerializedName("congratulations")
    public String mCongratulations;

    public static NormalRedEnvelopeRequest create() {
        return new NormalRedEnvelopeRequest();
    }

    public NormalRedEnvelopeRequest setRule(RedEnvelopeRule rule) {
        mRule = rule;
        return this;
    }

    public NormalRedEnvelopeRequest setAmount(long amount) {
        mAmount = amount;
        return this;
    }

    public NormalRedEnvelopeRequest setCount(int count) {
        mCount = count;
        return this;
    }

    public NormalRedEnvelopeRequest setPassword(String password) {
        mPassword = password;
        return this;
    }

    public NormalRedEnvelopeRequest setParticipantType(ParticipantType participantType) {
        // Stores the enum constant's name upper-cased, e.g. a constant named Discussion is sent as
        // DISCUSSION; a null type throws NullPointerException.
        mParticipantType = participantType.name().toUpperCase();
        return this;
    }

    public NormalRedEnvelopeRequest setSourceId(String sourceId) {
        mSourceId = sourceId;
        return this;
    }

    public NormalRedEnvelopeRequest setDomainId(String domainId) {
        mDomainId = domainId;
        return this;
    }

    public NormalRedEnvelopeRequest setSourceName(String sourceName) {
        mSourceName = sourceName;
        return this;
    }

    public NormalRedEnvelopeRequest setCongratulations(String congratulations) {
        mCongratulations = congratulations;
        return this;
    }
}
