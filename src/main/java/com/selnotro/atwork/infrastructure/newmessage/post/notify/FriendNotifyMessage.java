package com.selnotro.atwork.infrastructure.newmessage.post.notify;

import com.selnotro.atwork.infrastructure.newmessage.PostTypeMessage;

/**
 * A notice about friends (invitations, acceptances); these arrive in their own session.
 */
public class FriendNotifyMessage extends PostTypeMessage {

    /** The identifier of the session friend notices arrive in. */
    public static final String FROM = "friend_helper";
}
