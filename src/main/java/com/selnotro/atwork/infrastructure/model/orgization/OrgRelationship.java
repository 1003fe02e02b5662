package com.selnotro.atwork.infrastructure.model.orgization;

/**
 * A user's tie to an organization (a member, an admin), with the organization's name as the
 * user last saw it.
 */
public class OrgRelationship {

    public static final int TYPE_MEMBER = 0;
    public static final int TYPE_ADMIN = 1;

    public String mOrgCode;

    public String mOrgName;

    public String mUserId;

    public int mType;
}
