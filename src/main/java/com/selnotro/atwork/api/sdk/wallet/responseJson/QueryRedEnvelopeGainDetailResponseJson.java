/*
 * Gson reads a red envelope's detail reply into result, a GainDetail that serves as a
 * RedEnvelopeInfo. Most getters hand back the parsed fields as they are. The login user's own part
 * is found by scanning grabbedInfos for an entry whose userId matches the id LoginUserInfo gives
 * for the context. getGrabbedMoney turns that entry into its amount, or into 0 when the user took
 * no share.
 */
package com.selnotro.atwork.api.sdk.wallet.responseJson;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.selnotro.atwork.api.sdk.model.BasicResponseJSON;
import com.selnotro.atwork.infrastructure.model.wallet.GrabbedInfo;
import com.selnotro.atwork.infrastructure.model.wallet.RedEnvelopeInfo;
import com.selnotro.atwork.infrastructure.model.wallet.RedEnvelopeRule;
import com.selnotro.atwork.infrastructure.shared.LoginUserInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Reply to a red envelope's detail: who gave it to whom, its shares and who took them.
 */
public class QueryRedEnvelopeGainDetailResponseJson extends BasicResponseJSON {

    /**
     * Null when the reply has no "result" object.
     */
    @SerializedName("result")
    public GainDetail result;

    public static class GainDetail implements RedEnvelopeInfo {

        @SerializedName("transaction_id")
        public String mTransactionId;

        @SerializedName("sender_id")
        public String mSenderId;

        @SerializedName("sender_domain_id")
        public String mSenderDomainId;

        @SerializedName("participant_type")
        public String mParticipantType;

        @SerializedName("receiver_id")
        public String mReceiverId;

        @SerializedName("remark")
        public String mRemark;

        @SerializedName("rule")
        public RedEnvelopeRule mRule;

        /** The envelope's total, in cents. */
        @SerializedName("amount")
        public long grabbedMoney;

        @SerializedName("count")
        public int mCount;

        @SerializedName("expired")
        public boolean mExpired;

        /**
         * Starts empty, so the scan in getMyGrabbedInfo has a list to walk when the reply omits
         * the key.
         */
        @SerializedName("grabbed_infos")
        public List<GrabbedInfo> grabbedInfos = new ArrayList<>();

        public boolean isExpired() {
            return mExpired;
        }

        /** The login user's share, or null when none was taken. */
        public GrabbedInfo getMyGrabbedInfo(Context context) {
            String me = LoginUserInfo.getInstance().getLoginUserId(context);
            // Returns the first matching entry, so for a user listed twice only the first share
            // counts.
            for (GrabbedInfo info : grabbedInfos) {
                if (info.userId.equals(me)) {
                    return info;
                }
            }
            return null;
        }

        @Override
        public String getSenderId() {
            return mSenderId;
        }

        @Override
        public String getSenderDomainId() {
            return mSenderDomainId;
        }

        @Override
        public String getReceiverId() {
            return mReceiverId;
        }

        @Override
        public String getRemark() {
            return mRemark;
        }

        @Override
        public RedEnvelopeRule getRedEnvelopeRule() {
            return mRule;
        }

        @Override
        public long getGrabbedMoney(Context context) {
            // This is the login user's share, not the envelope total held in grabbedMoney. With
            // entries for users A (120) and B (80) and B logged in, it gives 80; with no entry for
            // B, it gives 0.
            GrabbedInfo mine = getMyGrabbedInfo(context);
            return null == mine ? 0 : mine.grabbedMoney;
        }

        @Override
        public boolean isFromDiscussionChat() {
            // Matches "DISCUSSION" in any letter case; a null participant type gives false.
            return "DISCUSSION".equalsIgnoreCase(mParticipantType);
        }
    }
}
