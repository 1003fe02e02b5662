package com.selnotro.atwork.infrastructure.newmessage;

/**
 * Whether the receiver has read a message.
 */
public enum ReadStatus {
    Unread, AbsolutelyRead
}
