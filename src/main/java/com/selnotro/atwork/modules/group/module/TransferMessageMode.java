package com.selnotro.atwork.modules.group.module;

/**
 * How the picked messages go out: forwarded (from a chat), or sent (a card shared from a profile).
 */
public enum TransferMessageMode {
    FORWARD, SEND
}
