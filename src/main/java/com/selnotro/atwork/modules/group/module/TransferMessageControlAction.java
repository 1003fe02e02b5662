package com.selnotro.atwork.modules.group.module;

import com.selnotro.atwork.modules.route.SchemaRouteAction;

/**
 * What to forward and to whom it may go; handed to TransferMessageActivity.
 */
public class TransferMessageControlAction implements SchemaRouteAction, SelectToHandleAction {

    /** Only users (no discussions) may be picked as receivers. */
    private boolean mUserOnly = false;

    public boolean isUserOnly() {
        return mUserOnly;
    }

    public TransferMessageControlAction setUserOnly(boolean userOnly) {
        mUserOnly = userOnly;
        return this;
    }

    /** The messages to forward or send. */
    private java.util.List<com.selnotro.atwork.infrastructure.newmessage.post.ChatPostMessage> mSendMessageList = new java.util.ArrayList<>();

    private TransferMessageMode mTransferMessageMode = TransferMessageMode.FORWARD;

    public java.util.List<com.selnotro.atwork.infrastructure.newmessage.post.ChatPostMessage> getSendMessageList() {
        return mSendMessageList;
    }

    public TransferMessageControlAction setSendMessageList(java.util.List<? extends com.selnotro.atwork.infrastructure.newmessage.post.ChatPostMessage> messages) {
        mSendMessageList = new java.util.ArrayList<>(messages);
        return this;
    }

    public TransferMessageMode getTransferMessageMode() {
        return mTransferMessageMode;
    }

    public TransferMessageControlAction setTransferMessageMode(TransferMessageMode mode) {
        mTransferMessageMode = mode;
        return this;
    }
}
