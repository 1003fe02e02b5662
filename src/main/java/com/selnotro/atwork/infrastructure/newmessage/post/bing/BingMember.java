package com.selnotro.atwork.infrastructure.newmessage.post.bing;

import java.io.Serializable;

/**
 * One receiver of a bing.
 */
public class BingMember implements Serializable {

    public String mUserId;

    public String mDomainId;

    public String mName;
}
