package com.selnotro.atwork.infrastructure.newmessage.post.bing;

import android.content.Context;

import com.selnotro.atwork.infrastructure.model.user.User;
import com.selnotro.atwork.infrastructure.newmessage.post.ChatPostMessage;
import com.selnotro.atwork.infrastructure.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * A bing post: the urgent message itself, sent to users or to a discussion, with its receivers,
 * links and attachments.
 */
public class BingPostMessage extends ChatPostMessage {

    public String mBingId;

    public String mOrgCode;

    public String mMyNameInDiscussion;

    public String mOriginalMessageId;

    public List<BingMember> mMemberList = new ArrayList<>();

    public List<BingHyperlink> mLinkList = new ArrayList<>();

    public List<BingAttachment> mAttachList = new ArrayList<>();

    /** A discussion bing goes to the discussion: its id is the receiver. */
    public String getDiscussionId() {
        return to;
    }

    public boolean isSelfInGroup(Context context) {
        if (!CollectionUtils.isEmpty(mMemberList)) {
            for (BingMember member : mMemberList) {
                if (User.isCurrentUser(context, member.mUserId)) {
                    return true;
                }
            }
        }
        return false;
    }
}
