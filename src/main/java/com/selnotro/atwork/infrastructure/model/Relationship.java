package com.selnotro.atwork.infrastructure.model;

/**
 * The login user's relation to another user: a friend or a starred contact.
 */
public class Relationship {

    public static final int TYPE_FRIEND = 1;
    public static final int TYPE_STAR = 2;

    public String mUserId;

    public int mType;
}
