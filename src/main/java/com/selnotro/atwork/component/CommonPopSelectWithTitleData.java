/*
 * Holds what a selection dialog shows: a title, the item texts and the item marked as chosen. It
 * is Serializable, so it can be put in a Bundle.
 */
package com.selnotro.atwork.component;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * What a PopSelectWithTitleDialog shows: a title, the items and the one now chosen.
 */
public class CommonPopSelectWithTitleData implements Serializable {

    private String mTitle;
    /**
     * Filled through the live list that getItems returns; there is no setter, so callers add to it
     * in place.
     */
    private final List<String> mItems = new ArrayList<>();
    private String mSelectedItem;

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public List<String> getItems() {
        return mItems;
    }

    public String getSelectedItem() {
        return mSelectedItem;
    }

    public void setSelectedItem(String selectedItem) {
        mSelectedItem = selectedItem;
    }
}
