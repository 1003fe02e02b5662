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
}
