package com.selnotro.atwork.infrastructure.model.user;

import java.io.Serializable;

/**
 * A user as a message names one: user id and domain id.
 */
public class UserHandle implements Serializable {

    public String mUserId;

    public String mDomainId;

    public UserHandle(String userId, String domainId) {
        mUserId = userId;
        mDomainId = domainId;
    }
}
