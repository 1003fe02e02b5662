package com.selnotro.atwork.modules.group.sessiontype;

import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.model.ShowListItem;
import com.selnotro.atwork.modules.group.activity.SelectDiscussionListActivity;
import com.selnotro.atwork.modules.group.module.SelectToHandleAction;
import com.selnotro.atwork.utils.ToastUtil;

/**
 * The pick limits of the actions a picker hands its picks to (forwarding: MAX_TRANSFER sessions).
 */
public class SessionTypeHandler {

    public static final int MAX_TRANSFER = 9;

    public static final SessionTypeHandler instance = new SessionTypeHandler();

    /** True (with a tip) when picking item would pass the action's limit. */
    public boolean isOverSelectLimit(SelectToHandleAction action, ShowListItem item) {
        if (SelectDiscussionListActivity.getSelectedDiscussions().size() + 1 > MAX_TRANSFER) {
            ToastUtil.showToast(R.string.select_session_over_max);
            return true;
        }
        return false;
    }
}
