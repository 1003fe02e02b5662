package com.selnotro.atwork.infrastructure.model.user;

/**
 * The login user as the device keeps it: id, account name and display name.
 */
public class LoginUserBasic {

    public String mUserId;

    public String mUsername;

    public String mName;

    /** The login user's domain. */
    public String mDomainId;
}
