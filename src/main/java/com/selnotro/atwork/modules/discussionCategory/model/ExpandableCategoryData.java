/*
 * Abstract two-level model in which each group wraps a category entry and each child wraps a
 * Session, both addressed by group index and by child index within the group. Implementations
 * reorder groups, move children within or between groups, insert a group together with its
 * sessions, and clear everything. GroupedCategoryData is the implementation held by
 * CategoryDataFragment.
 */
package com.selnotro.atwork.modules.discussionCategory.model;

import com.selnotro.atwork.api.sdk.discussionCategory.responseJson.GetDiscussionCategoryResponse;
import com.selnotro.atwork.infrastructure.model.Session;

import java.util.ArrayList;

public abstract class ExpandableCategoryData {
    public abstract int getGroupCount();

    public abstract CategoryGroup getGroup(int index);

    public abstract int getChildCount(int groupIndex);

    public abstract CategoryChild getChild(int groupIndex, int childIndex);

    public abstract void moveGroup(int fromGroupIndex, int toGroupIndex);

    public abstract void moveChild(int fromGroupIndex, int fromChildIndex, int toGroupIndex, int toChildIndex);

    /**
     * position is the insertion index of the new group; GroupedCategoryData appends the group when
     * position is negative.
     */
    public abstract void addGroup(GetDiscussionCategoryResponse.DiscussionCategoryEntry category, ArrayList<Session> sessions, int position);

    public abstract void clearData();

    public static abstract class ExpandableItem {

        public abstract String getText();
    }

    public static abstract class CategoryChild extends ExpandableItem {

        public abstract long getChildId();

        public abstract Session getSession();
    }

    public static abstract class CategoryGroup extends ExpandableItem {

        public abstract long getGroupId();

        public abstract GetDiscussionCategoryResponse.DiscussionCategoryEntry getCategory();

    }
}
