/*
 * Models a group chat that Gson fills from server JSON and Android passes as a Parcelable. After
 * Gson parsing, initMembers must run to build the member rows and createInfo, because those
 * transient fields are skipped by Gson. mMemberList (the server's members) and mMemberContactList
 * (User rows) are kept in step, since addMembers and removeMember change both. As a ShowListItem
 * it supplies the id, title, pinyin, avatar and a selectable flag for pickers.
 */
package com.selnotro.atwork.infrastructure.model.discussion;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.selnotro.atwork.infrastructure.model.ShowListItem;
import com.selnotro.atwork.infrastructure.model.user.User;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A group chat. An internal discussion belongs to one organization (mOrgId); others may mix
 * users of several.
 */
public class Discussion implements ShowListItem, Parcelable, Serializable {

    public static final String TYPE_INTERNAL = "internal";

    @SerializedName("discussion_id")
    public String id;

    @SerializedName("name")
    public String mName;

    @SerializedName("pinyin")
    public String mPinyin;

    @SerializedName("avatar")
    public String mAvatar;

    @SerializedName("domain_id")
    public String mDomainId;

    @SerializedName("org_id")
    public String mOrgId;

    @SerializedName("type")
    public String mType;

    @SerializedName("owner")
    public User owner;

    @SerializedName("description")
    public String description;

    @SerializedName("create_time")
    public long mCreateTime;

    /**
     * This is UI selection state only: transient keeps it out of Gson and Java serialization, but
     * the Parcel carries it.
     */
    public transient boolean mSelect = false;

    public Discussion() {
    }

    public boolean isInternalDiscussion() {
        // The match ignores case, so "INTERNAL" from the server also counts; a null type is not
        // internal.
        return TYPE_INTERNAL.equalsIgnoreCase(mType);
    }

    public boolean isYouOwner(Context context) {
        return null != owner && User.isCurrentUser(context, owner.mUserId);
    }

    @Override
    public String getId() {
        return id;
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
        // Falls back to the name when the server sent no pinyin, so sorting still has a key.
        return null == mPinyin ? mName : mPinyin;
    }

    @Override
    public String getAvatar() {
        return mAvatar;
    }

    /** A group has no account to activate: it reads as activated (User.isInitialized). */
    @Override
    public String getStatus() {
        return com.selnotro.atwork.infrastructure.model.user.User.STATUS_ACTIVATED;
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

    protected Discussion(Parcel in) {
        id = in.readString();
        mName = in.readString();
        mPinyin = in.readString();
        mAvatar = in.readString();
        mDomainId = in.readString();
        mOrgId = in.readString();
        mType = in.readString();
        // readParcelable needs User's class loader to rebuild the owner.
        owner = in.readParcelable(User.class.getClassLoader());
        description = in.readString();
        mCreateTime = in.readLong();
        mSelect = in.readByte() != 0;
        // mMemberList is already an empty list from its initializer, so readList fills it.
        // initMembers then rebuilds the User rows and createInfo, which the Parcel does not carry.
        in.readList(mMemberList, DiscussionMember.class.getClassLoader());
        initMembers();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(mName);
        dest.writeString(mPinyin);
        dest.writeString(mAvatar);
        dest.writeString(mDomainId);
        dest.writeString(mOrgId);
        dest.writeString(mType);
        dest.writeParcelable(owner, flags);
        dest.writeString(description);
        dest.writeLong(mCreateTime);
        dest.writeByte((byte) (mSelect ? 1 : 0));
        dest.writeList(mMemberList);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Discussion> CREATOR = new Creator<Discussion>() {
        @Override
        public Discussion createFromParcel(Parcel in) {
            return new Discussion(in);
        }

        @Override
        public Discussion[] newArray(int size) {
            return new Discussion[size];
        }
    };

    /** The members as the server lists them (the red envelope shows their count). */
    @SerializedName("members")
    public List<DiscussionMember> mMemberList = new ArrayList<>();

    /** The members as list rows (users), in the order of mMemberList. */
    public transient List<ShowListItem> mMemberContactList = new ArrayList<>();

    /** When the discussion was made (create_time). */
    public transient CreateInfo createInfo;

    /** Fills mMemberContactList and createInfo from what the server sent. */
    public Discussion initMembers() {
        // Always starts a fresh list, so repeated calls don't duplicate rows.
        mMemberContactList = new ArrayList<>();
        if (null == mMemberList) {
            mMemberList = new ArrayList<>();
        }
        for (DiscussionMember member : mMemberList) {
            // Members without a domain take the discussion's domain, for example those built by
            // DiscussionMember.fromUserIds, which leaves it null.
            if (null == member.mDomainId) {
                member.mDomainId = mDomainId;
            }
            mMemberContactList.add(member.toUser());
        }
        // createInfo stays null when create_time is 0 or missing.
        if (0 < mCreateTime) {
            createInfo = new CreateInfo();
            createInfo.time = mCreateTime;
        }
        return this;
    }

    public void addMembers(String discussionId, List<User> users) {
        for (User user : users) {
            // Skips users already among the rows, as judged by User.equals; each new user is added
            // to both lists, so the two lists stay aligned.
            if (!mMemberContactList.contains(user)) {
                DiscussionMember member = new DiscussionMember(user.mUserId, user.mDomainId);
                member.mName = user.mName;
                member.mAvatar = user.mAvatar;
                member.mStatus = user.mStatus;
                mMemberList.add(member);
                mMemberContactList.add(user);
            }
        }
    }

    public void removeMember(ShowListItem item) {
        // Walks backwards so that removing index i doesn't shift the items still to check; every
        // entry with a matching id is removed from both lists.
        for (int i = mMemberList.size() - 1; i >= 0; i--) {
            // Requires every member to have a non-null user id; matching is by id alone and
            // ignores the domain.
            if (mMemberList.get(i).mUserId.equals(item.getId())) {
                mMemberList.remove(i);
            }
        }
        for (int i = mMemberContactList.size() - 1; i >= 0; i--) {
            if (mMemberContactList.get(i).getId().equals(item.getId())) {
                mMemberContactList.remove(i);
            }
        }
    }

    /**
     * Holds the creation time and is filled only by initMembers.
     */
    public static class CreateInfo implements Serializable {
        public long time;
    }
}
