package com.selnotro.atwork.modules.group.module;

import com.selnotro.atwork.modules.route.SchemaRouteAction;

/**
 * What to forward and to whom it may go; handed to TransferMessageActivity.
 */
public class TransferMessageControlAction implements SchemaRouteAction {
}
