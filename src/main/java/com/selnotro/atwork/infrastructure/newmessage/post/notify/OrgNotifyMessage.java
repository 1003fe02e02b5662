package com.selnotro.atwork.infrastructure.newmessage.post.notify;

import com.selnotro.atwork.infrastructure.newmessage.PostTypeMessage;

/**
 * A notice about organizations (applications, approvals); these arrive in their own session.
 */
public class OrgNotifyMessage extends PostTypeMessage {

    /** The identifier of the session organization notices arrive in. */
    public static final String FROM = "org_helper";
}
