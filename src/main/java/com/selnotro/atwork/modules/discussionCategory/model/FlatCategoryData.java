/*
 * Abstract one-level list of category entries addressed by index, which can be reordered, appended
 * to, removed from and cleared. Each entry carries a view type and a numeric id along with its
 * category, and FlatCategoryList is the implementation held by FlatCategoryFragment.
 */
package com.selnotro.atwork.modules.discussionCategory.model;

import com.selnotro.atwork.api.sdk.discussionCategory.responseJson.GetDiscussionCategoryResponse;

public abstract class FlatCategoryData {

    public abstract int getCount();

    public abstract FlatCategoryEntry getItem(int index);

    public abstract void moveItem(int fromPosition, int toPosition);

    public abstract void clearData();

    public abstract void addCategory(GetDiscussionCategoryResponse.DiscussionCategoryEntry categoryEntry);

    public abstract void removeItem(int position);

    public static abstract class FlatCategoryEntry {

        public abstract int getViewType();

        public abstract long getId();

        public abstract GetDiscussionCategoryResponse.DiscussionCategoryEntry getCategory();

    }
}
