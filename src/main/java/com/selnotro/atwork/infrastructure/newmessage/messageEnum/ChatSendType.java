package com.selnotro.atwork.infrastructure.newmessage.messageEnum;

/**
 * Which side of a chat message this device is on: the one who sent it, or a receiver.
 */
public enum ChatSendType {
    SENDER, RECEIVER
}
