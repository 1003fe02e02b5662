/*
 * Gives LoadMoreView the footer layout and the ids of its loading, failed and end views, one view
 * per state.
 */
package com.selnotro.atwork.modules.chat.component.history;

import com.selnotro.atwork.R;
import com.selnotro.atwork.component.recyclerview.LoadMoreView;

/**
 * The footer of the message history list.
 */
public class MessageHistoryLoadMoreView extends LoadMoreView {

    @Override
    public int getLayoutId() {
        return R.layout.component_message_history_load_more;
    }

    @Override
    public int getLoadingViewId() {
        return R.id.history_load_more_loading;
    }

    @Override
    public int getLoadFailViewId() {
        return R.id.history_load_more_fail;
    }

    @Override
    public int getLoadEndViewId() {
        return R.id.history_load_more_end;
    }
}
