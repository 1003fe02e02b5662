package com.selnotro.atwork.modules.group.selection;

import com.selnotro.atwork.infrastructure.model.ShowListItem;

/**
 * Told when a picked contact is taken out of the selection head (its isSelect() is then false).
 */
public interface SelectionStateListener {

    void onItemToggled(ShowListItem item);
}
