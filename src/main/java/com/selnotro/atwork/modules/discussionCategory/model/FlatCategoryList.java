/*
 * Keeps category entries in a LinkedList in display order, wrapping each added
 * DiscussionCategoryEntry in a FlatCategoryItem with a fresh id from a running counter. An entry
 * whose category id is "default" is inserted at index 0, and all other entries are appended.
 * Moving removes an item and reinserts it at the target index, and neither removal nor clearing
 * resets the id counter.
 */
package com.selnotro.atwork.modules.discussionCategory.model;

import android.support.annotation.NonNull;

import com.selnotro.atwork.api.sdk.discussionCategory.responseJson.GetDiscussionCategoryResponse;

import java.util.LinkedList;
import java.util.List;

public class FlatCategoryList extends FlatCategoryData {

    private List<FlatCategoryItem> mData;
    private int lastMovedIndex = -1;
    private long mNextId = 0;

    public FlatCategoryList() {
        mData = new LinkedList<>();
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public FlatCategoryEntry getItem(int index) {
        // With 3 items, index 3 or -1 throws with the index in the message, instead of failing
        // inside the list.
        if (index < 0 || index >= getCount()) {
            throw new IndexOutOfBoundsException("index = " + index);
        }

        return mData.get(index);
    }

    @Override
    public void moveItem(int fromPosition, int toPosition) {
        if (fromPosition == toPosition) {
            return;
        }

        // The item is removed first, so toPosition counts positions in the shortened list; for
        // example, [A, B, C] moved from 0 to 2 becomes [B, C, A].
        final FlatCategoryItem item = mData.remove(fromPosition);

        mData.add(toPosition, item);

        lastMovedIndex = -1;
    }

    @Override
    public void clearData() {
        mData.clear();
    }

    @Override
    public void addCategory(GetDiscussionCategoryResponse.DiscussionCategoryEntry categoryEntry) {
        // The id is a running counter of adds, so the third category added gets id 2. Ids are
        // not renumbered after moves or removals.
        long id = mNextId++;

        String text = categoryEntry.getName();
        // the default category always stays on top
        if (categoryEntry.getCategoryId().equals("default")) {
            mData.add(0, new FlatCategoryItem(id, 0, text, 524416, categoryEntry));
        } else {
            mData.add(new FlatCategoryItem(id, 0, text, 524416, categoryEntry));
        }


    }

    @Override
    public void removeItem(int position) {
        // An out-of-range position throws IndexOutOfBoundsException from the list itself, without
        // the explicit check that getItem performs.
        mData.remove(position);
    }

    /**
     * Immutable entry except for its category; toString returns the category name that was
     * captured when the item was added.
     */
    public static final class FlatCategoryItem extends FlatCategoryEntry {

        private final long mId;
        private final int mViewType;
        private GetDiscussionCategoryResponse.DiscussionCategoryEntry category;
        @NonNull
        private final String text;

        FlatCategoryItem(long id, int viewType, @NonNull String text, int supportViewType, GetDiscussionCategoryResponse.DiscussionCategoryEntry category) {

            mId = id;
            mViewType = viewType;
            this.category = category;
            this.text = text;
        }

        @Override
        public int getViewType() {
            return mViewType;
        }

        @Override
        public long getId() {
            return mId;
        }

        @NonNull
        @Override
        public String toString() {
            return text;
        }

        @Override
        public GetDiscussionCategoryResponse.DiscussionCategoryEntry getCategory() {
            return category;
        }
    }
}
