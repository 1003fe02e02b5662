package com.selnotro.atwork.manager.model;

/**
 * Whether the login user may start a chat with another user.
 */
public enum CheckTalkAuthResult {
    CAN_TALK, CANNOT_TALK, MAY_NOT_TALK, NETWORK_FAILED
}
