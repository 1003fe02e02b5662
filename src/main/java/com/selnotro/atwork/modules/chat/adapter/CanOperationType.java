package com.selnotro.atwork.modules.chat.adapter;

/**
 * What the chat info member grid offers besides the members: nothing, an add tile, or add and
 * remove tiles.
 */
public enum CanOperationType {
    Noting, OnlyCanAdd, CanAddAndRemove
}
