/*
 * Represents a discussion member as Gson reads it from the server and turns it into a User row via
 * toUser, which copies the id, domain, name, avatar and status into a new User. fromUserIds builds
 * members from bare ids.
 */
package com.selnotro.atwork.infrastructure.model.discussion;

import com.google.gson.annotations.SerializedName;
import com.selnotro.atwork.infrastructure.model.user.User;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One member of a discussion as the server lists it.
 */
public class DiscussionMember implements Serializable {

    @SerializedName("user_id")
    public String mUserId;

    @SerializedName("domain_id")
    public String mDomainId;

    @SerializedName("name")
    public String mName;

    @SerializedName("avatar")
    public String mAvatar;

    /** The member's account status (User.STATUS_ACTIVATED once activated). */
    @SerializedName("status")
    public String mStatus;

    public DiscussionMember() {
    }

    public DiscussionMember(String userId, String domainId) {
        mUserId = userId;
        mDomainId = domainId;
    }

    /** The member as a user row of the lists. */
    public User toUser() {
        User user = new User();
        user.mUserId = mUserId;
        user.mDomainId = mDomainId;
        user.mName = mName;
        user.mAvatar = mAvatar;
        user.mStatus = mStatus;
        return user;
    }

    /**
     * Members built here have only a user id. Their domain is null until Discussion.initMembers
     * fills it with the discussion's domain, and their name, avatar and status stay null.
     */
    public static List<DiscussionMember> fromUserIds(List<String> userIds) {
        List<DiscussionMember> members = new ArrayList<>();
        for (String userId : userIds) {
            members.add(new DiscussionMember(userId, null));
        }
        return members;
    }
}
