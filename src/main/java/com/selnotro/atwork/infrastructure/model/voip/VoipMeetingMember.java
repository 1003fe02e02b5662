package com.selnotro.atwork.infrastructure.model.voip;

import com.selnotro.atwork.infrastructure.model.ShowListItem;

import java.io.Serializable;

/**
 * One participant of a meeting: who it is, the engine's uid of them, and whether their video is
 * on and their microphone off.
 */
public class VoipMeetingMember implements ShowListItem, Serializable {

    public String mUserId;

    public String mDomainId;

    public String mName;

    public String mAvatar;

    /** The account status of the user the member was picked as (ShowListItem.getStatus()). */
    public String mStatus;

    /** The engine's uid, -1 until the member joined. */
    public int uid = -1;

    public boolean videoEnabled;

    public boolean muted;

    private transient boolean mSelect;

    public VoipMeetingMember() {
    }

    public VoipMeetingMember(String userId, String domainId, String name, String avatar) {
        mUserId = userId;
        mDomainId = domainId;
        mName = name;
        mAvatar = avatar;
    }

    public int getUid() {
        return uid;
    }

    @Override
    public String getId() {
        return mUserId;
    }

    @Override
    public String getDomainId() {
        return mDomainId;
    }

    @Override
    public String getTitle() {
        return mName;
    }

    @Override
    public String getTitlePinyin() {
        return mName;
    }

    @Override
    public String getAvatar() {
        return mAvatar;
    }

    @Override
    public String getStatus() {
        return mStatus;
    }

    @Override
    public boolean isSelect() {
        return mSelect;
    }

    @Override
    public void select(boolean select) {
        mSelect = select;
    }

    @Override
    public void select() {
        mSelect = !mSelect;
    }
}
