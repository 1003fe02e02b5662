package com.selnotro.atwork.infrastructure.newmessage;

/**
 * Send state of a message: sent, still sending, or failed.
 */
public enum ChatStatus {
    Sended, Sending, Not_Send
}
