package com.selnotro.atwork.modules.group.selection;

import com.selnotro.atwork.infrastructure.model.ShowListItem;

/**
 * Told when a tree row's employee is ticked or unticked (its isSelect() tells which).
 */
public interface ContactSelectionListener {

    void onItemToggled(ShowListItem item);
}
