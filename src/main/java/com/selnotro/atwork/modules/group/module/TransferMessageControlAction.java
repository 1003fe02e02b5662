package com.selnotro.atwork.modules.group.module;

import com.selnotro.atwork.infrastructure.newmessage.post.ChatPostMessage;
import com.selnotro.atwork.modules.route.SchemaRouteAction;
import java.util.ArrayList;
import java.util.List;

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
    private List<ChatPostMessage> mSendMessageList = new ArrayList<>();

    private TransferMessageMode mTransferMessageMode = TransferMessageMode.FORWARD;

    public List<ChatPostMessage> getSendMessageList() {
        return mSendMessageList;
    }

    public TransferMessageControlAction setSendMessageList(List<? extends ChatPostMessage> messages) {
        mSendMessageList = new ArrayList<>(messages);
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
