/*
 * Holds a bing built from a BingPostMessage, together with three sets of user ids for the read,
 * rejected and unconfirmed states. fromPostMessage copies the content specific to text or voice,
 * then the shared fields, and for a discussion target it also works out the org code. The status
 * methods combine mMemberList and unconfirmedUserIds to place the login user in one of three
 * states, while needsAction and isLegal build on those results and on the domain time limit. Two
 * rooms are equal exactly when their mBingId values are equal.
 */
package com.selnotro.atwork.modules.bing.model;

import android.content.Context;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.infrastructure.BaseApplication;
import com.selnotro.atwork.infrastructure.manager.DomainSettingsManager;
import com.selnotro.atwork.infrastructure.model.SourceType;
import com.selnotro.atwork.infrastructure.model.discussion.Discussion;
import com.selnotro.atwork.infrastructure.model.user.User;
import com.selnotro.atwork.infrastructure.newmessage.ReadStatus;
import com.selnotro.atwork.infrastructure.newmessage.messageEnum.ParticipantType;
import com.selnotro.atwork.infrastructure.newmessage.post.bing.BingAttachment;
import com.selnotro.atwork.infrastructure.newmessage.post.bing.BingHyperlink;
import com.selnotro.atwork.infrastructure.newmessage.post.bing.BingMember;
import com.selnotro.atwork.infrastructure.newmessage.post.bing.BingPostMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.bing.BingTextMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.bing.BingType;
import com.selnotro.atwork.infrastructure.newmessage.post.bing.BingVoiceMessage;
import com.selnotro.atwork.infrastructure.shared.LoginUserInfo;
import com.selnotro.atwork.infrastructure.utils.CollectionUtils;
import com.selnotro.atwork.infrastructure.utils.StringUtils;
import com.selnotro.atwork.manager.DiscussionManager;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class BingRoom {
    public String targetId;
    public SourceType sourceType;


    public BingType bingType;
    public String mBingId;
    public String fromUserId;
    public String fromDomain;
    public long deliveryTime;
    public boolean flagged;
    /** The login user starred the bing. */
    public boolean favorite;
    public boolean enabled;

    public ReadStatus readStatus;

    public String mOrgCode;
    public String extraInfo;
    public String mContent;
    public String mediaId;
    public int duration;


    public List<BingMember> mMemberList;
    public List<BingAttachment> mAttachList;
    public List<BingHyperlink> mLinkList;

    public String fromDomainName ;

    /**
     * The three sets start empty and fromPostMessage never fills them, so they stay empty until
     * filled after construction.
     */
    public Set<String> readUserIds = new HashSet<>();
    public Set<String> rejectedUserIds = new HashSet<>();
    public Set<String> unconfirmedUserIds = new HashSet<>();

    public BingPostMessage postMessage;


    /**
     * The login user's relation to this bing, as worked out by getConfirmStatus.
     */
    public enum ConfirmStatus {
        CONFIRMED,
        NOT_CONFIRMED,
        NOT_IN_GROUP,
    }

    /**
     * Membership is checked first, so a user who is in unconfirmedUserIds but not in mMemberList
     * still gets NOT_IN_GROUP.
     */
    public ConfirmStatus getConfirmStatus(Context context) {
        if (!isSelfInGroup(context)) {
            return ConfirmStatus.NOT_IN_GROUP;
        }

        if (unconfirmedUserIds.contains(LoginUserInfo.getInstance().getLoginUserId(context))) {
            return ConfirmStatus.NOT_CONFIRMED;
        }

        return ConfirmStatus.CONFIRMED;
    }

    /**
     * Makes the same checks, in the same order, as getConfirmStatus.
     */
    public ConfirmStatus checkConfirmStatus(Context context) {
        if (!isSelfInGroup(context)) {
            return ConfirmStatus.NOT_IN_GROUP;
        }

        if (unconfirmedUserIds.contains(LoginUserInfo.getInstance().getLoginUserId(context))) {
            return ConfirmStatus.NOT_CONFIRMED;
        }

        return ConfirmStatus.CONFIRMED;
    }

    public int getUnconfirmedCount() {
        return unconfirmedUserIds.size();
    }


    /**
     * A null or empty member list means the login user is treated as not in the group.
     */
    public boolean isSelfInGroup(Context context) {
        if (!CollectionUtils.isEmpty(mMemberList)) {
            for (BingMember bingMember : mMemberList) {
                if (User.isCurrentUser(context, bingMember.mUserId)) {
                    return true;
                }
            }
        }

        return false;
    }

    public boolean isCreator(Context context) {
        return User.isCurrentUser(context, fromUserId);
    }


    public boolean isAllConfirmed() {
        return unconfirmedUserIds.size() == 0;
    }

    public boolean hasRejected() {
        return rejectedUserIds.size() > 0;
    }

    /**
     * Uses the application context. True when the login user still has to confirm, or when anyone
     * has rejected.
     */
    public boolean needsAction() {
        if (ConfirmStatus.NOT_CONFIRMED == getConfirmStatus(BaseApplication.baseContext)) {
            return true;
        }

        if (hasRejected()) {
            return true;
        }

        return false;
    }


    /**
     * A limit of -1 means no limit. A bing that needs action is always kept. Otherwise the
     * delivery time must not be earlier than the limit: with a limit of 1000, a delivery time of
     * 999 fails and 1000 passes.
     */
    public boolean isLegal() {
        long limitTime = DomainSettingsManager.getInstance().getLimitTime();
        if (-1 == limitTime) {
            return true;
        }

        if (needsAction()) {
            return true;
        }

        return (limitTime <= deliveryTime);
    }

    public boolean hasReadUsers() {
        return readUserIds.size() > 0;
    }

    /**
     * Only text and voice messages set bingType; any other subclass leaves it null and leaves the
     * content fields at their defaults.
     */
    public static BingRoom fromPostMessage(BingPostMessage postMessage) {
        BingRoom bingRoom = new BingRoom();

        if (postMessage instanceof BingTextMessage) {
            BingTextMessage bt = ((BingTextMessage) postMessage);

            bingRoom.bingType = BingType.TEXT;
            bingRoom.mContent = bt.mContent;
        } else if (postMessage instanceof BingVoiceMessage) {
            BingVoiceMessage bt = ((BingVoiceMessage) postMessage);

            bingRoom.bingType = BingType.VOICE;
            bingRoom.duration = bt.mDuration;
            bingRoom.mediaId = bt.mMediaId;
        }

        bingRoom.postMessage = postMessage;
        // Assigns the message's own list references, so changes through either object are visible
        // in both.
        bingRoom.mMemberList = postMessage.mMemberList;
        bingRoom.mAttachList = postMessage.mAttachList;
        bingRoom.mLinkList = postMessage.mLinkList;

        bingRoom.readStatus = postMessage.read;
        bingRoom.mBingId = postMessage.mBingId;
        bingRoom.favorite = postMessage.mFavorite;

        bingRoom.fromDomainName = postMessage.mFromDomain;

        // targetId and the org code are set only for discussion targets; all other targets become
        // USER with no targetId.
        if (ParticipantType.Discussion == postMessage.mToType) {
            bingRoom.sourceType = SourceType.DISCUSSION;
            bingRoom.targetId = postMessage.to;

            bingRoom.mOrgCode = postMessage.mOrgCode;

            // fall back to the discussion's org code when the message carries none
            if (StringUtils.isEmpty(bingRoom.mOrgCode)) {
                // The discussion is looked up only when the message also carries a non-empty
                // mMyNameInDiscussion; if no discussion is found, the org code stays empty.
                if(!StringUtils.isEmpty(postMessage.mMyNameInDiscussion)) {
                    Discussion discussion = DiscussionManager.getInstance().getDiscussion(AtworkApplication.baseContext, postMessage.getDiscussionId(), false);
                    if (null != discussion) {
                        bingRoom.mOrgCode = discussion.mOrgId;
                    }

                }
            }


        } else {
            bingRoom.sourceType = SourceType.USER;
        }
        bingRoom.deliveryTime = postMessage.deliveryTime;
        bingRoom.fromUserId = postMessage.from;
        bingRoom.fromDomain = postMessage.mFromDomain;

        return bingRoom;
    }


    /**
     * equals and hashCode both read mBingId directly, so it must be set before a room is compared,
     * hashed or put in a set.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        BingRoom bingRoom = (BingRoom) o;

        return mBingId.equals(bingRoom.mBingId);

    }

    @Override
    public int hashCode() {
        return mBingId.hashCode();
    }
}
