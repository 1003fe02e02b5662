package com.selnotro.atwork.modules.group.selection;

import com.selnotro.atwork.infrastructure.model.ShowListItem;

import java.util.List;

/**
 * Told when contacts are picked or unpicked, one at a time or as a group.
 */
public interface UserSelectListener {

    void onItemSelected(ShowListItem item);

    void onItemDeselected(ShowListItem item);

    void onItemsSelected(List<? extends ShowListItem> items);

    void onItemsDeselected(List<? extends ShowListItem> items);
}
