package com.selnotro.atwork.infrastructure.model.voip;

import android.content.Context;

import com.selnotro.atwork.infrastructure.shared.LoginUserInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * One meeting of the history: who was in it, who started it, from where, how it went and when.
 */
public class VoipMeetingGroup {

    public String mMeetingId;

    public VoipMeetingMember mCreator;

    public List<VoipMeetingMember> mParticipantList = new ArrayList<>();

    public MeetingInfo mMeetingInfo;

    public String mAvatar;

    public MeetingStatus mStatus = MeetingStatus.IN_PROGRESS;

    public VoipType mVoipType = VoipType.VOICE;

    /** When it started, in milliseconds. */
    public long mCallTime;

    /** How long it talked, in milliseconds. */
    public long mDuration;

    /** In a one-to-one call, the other member; null when there is none. */
    public VoipMeetingMember getPeerMember(Context context) {
        String me = LoginUserInfo.getInstance().getLoginUserId(context);
        for (VoipMeetingMember member : mParticipantList) {
            if (!me.equals(member.mUserId)) {
                return member;
            }
        }
        return null;
    }
}
