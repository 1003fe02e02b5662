/*
 * Stores each group as a pair of a CategoryGroupItem and its list of children, kept in a
 * LinkedList in display order. Group ids come from an IdGenerator that clearData replaces, so
 * numbering restarts at 0 after a clear, and child ids come from a separate counter inside each
 * group. addGroup wraps each Session in a SessionChild that takes its group's next child id, and
 * moveChild renumbers a child that lands in a different group from that group's counter. moveChild
 * casts to SessionChild and CategoryGroupItem, and every item created by addGroup has those types.
 */
package com.selnotro.atwork.modules.discussionCategory.model;

import android.util.Pair;

import com.selnotro.atwork.api.sdk.discussionCategory.responseJson.GetDiscussionCategoryResponse;
import com.selnotro.atwork.infrastructure.model.Session;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class GroupedCategoryData extends ExpandableCategoryData {

    private List<Pair<CategoryGroup, List<CategoryChild>>> mData;
    private IdGenerator idGenerator;
    private int pendingGroupIndex = -1;
    private long pendingChildId = -1;
    private int pendingChildIndex = -1;

    public GroupedCategoryData() {
        mData = new LinkedList<>();

        idGenerator = new IdGenerator();
    }

    @Override
    public int getGroupCount() {
        return mData.size();
    }

    @Override
    public CategoryGroup getGroup(int index) {
        if (index < 0 || index >= getGroupCount()) {
            throw new IndexOutOfBoundsException("groupPosition = " + index);
        }

        return mData.get(index).first;
    }

    @Override
    public int getChildCount(int groupIndex) {
        // There is no explicit bounds check here; an invalid group index throws from the list.
        return mData.get(groupIndex).second.size();
    }

    @Override
    public CategoryChild getChild(int groupIndex, int childIndex) {
        if (groupIndex < 0 || groupIndex >= getGroupCount()) {
            throw new IndexOutOfBoundsException("groupPosition = " + groupIndex);
        }

        List<CategoryChild> children = mData.get(groupIndex).second;

        if (childIndex < 0 || childIndex >= children.size()) {
            throw new IndexOutOfBoundsException("childPosition = " + childIndex);
        }

        return children.get(childIndex);
    }

    @Override
    public void moveGroup(int fromGroupIndex, int toGroupIndex) {
        if (fromGroupIndex == toGroupIndex) {
            return;
        }

        // [G0, G1, G2] with moveGroup(2, 0) becomes [G2, G0, G1]; the target index counts
        // positions in the list after the removal.
        final Pair<CategoryGroup, List<CategoryChild>> item = mData.remove(fromGroupIndex);

        mData.add(toGroupIndex, item);
    }

    @Override
    public void moveChild(int fromGroupIndex, int fromChildIndex, int toGroupIndex, int toChildIndex) {
        if (fromGroupIndex == toGroupIndex && fromChildIndex == toChildIndex) {
            return;
        }

        final Pair<CategoryGroup, List<CategoryChild>> fromGroup = mData.get(fromGroupIndex);
        final Pair<CategoryGroup, List<CategoryChild>> toGroup = mData.get(toGroupIndex);

        // Within one group the child is removed before it is reinserted, so children [a, b, c]
        // moved from 0 to 2 become [b, c, a].
        final SessionChild child = (SessionChild) fromGroup.second.remove(fromChildIndex);

        // a child moved into another group takes the next id of that group
        if (toGroupIndex != fromGroupIndex) {
            // If the target group has issued ids 0 to 3, the moved child gets id 4; child ids are
            // therefore unique only within a group, and different groups reuse the same numbers.
            child.setId(((CategoryGroupItem) toGroup.first).nextChildSequence());
        }

        toGroup.second.add(toChildIndex, child);
    }

    @Override
    public void addGroup(GetDiscussionCategoryResponse.DiscussionCategoryEntry category, ArrayList<Session> sessions, int position) {

        // Group ids count up from 0 since the last clear, so the third group added after clearData
        // gets id 2.
        long groupId = idGenerator.nextId();
        String text = category.getName();
        final CategoryGroupItem group;
        group = new CategoryGroupItem(groupId, text, category);

            List<CategoryChild> children = new ArrayList<>();
            // Children take ids 0 to n-1 in session order; an empty session list produces a group
            // with no children.
            for (int i = 0; i < sessions.size(); ++i) {
                long childId = group.nextChildSequence();
                children.add(new SessionChild(childId, sessions.get(i)));
            }
            // A negative position appends the group, and a position greater than the group count
            // throws from LinkedList.add.
            if (position >= 0) {
                mData.add(position, new Pair<>(group, children));
            } else {
                mData.add(new Pair<>(group, children));
            }
    }

    @Override
    public void clearData() {
        mData.clear();
        // A new generator makes the next addGroup start again at group id 0.
        idGenerator = new IdGenerator();
    }

    private static class IdGenerator {
        long mId;

        public long nextId() {
            return mId++;
        }
    }

    public static final class CategoryGroupItem extends CategoryGroup {

        private final long mId;
        private final String text;
        /**
         * Only ever increases, even after children move out, so an id is never reused within one
         * group.
         */
        private long childCounter;
        private GetDiscussionCategoryResponse.DiscussionCategoryEntry category;

        CategoryGroupItem(long id, String text, GetDiscussionCategoryResponse.DiscussionCategoryEntry category) {

            mId = id;
            this.text = text;
            this.childCounter = 0;
            this.category = category;
        }

        @Override
        public long getGroupId() {
            return mId;
        }

        @Override
        public String getText() {
            return text;
        }

        public long nextChildSequence() {
            return childCounter++;
        }

        @Override
        public GetDiscussionCategoryResponse.DiscussionCategoryEntry getCategory() {
            return category;
        }

    }

    public static final class SessionChild extends CategoryChild {

        private Session session;
        private long mId;
        private String text;

        SessionChild(long id, Session session) {
            mId = id;
            this.session = session;
            // The text is fixed at construction from the first id, for example "3"; setId changes
            // only mId, not this text.
            this.text = String.valueOf(id);
        }

        @Override
        public long getChildId() {
            return mId;
        }

        @Override
        public String getText() {
            return text;
        }

        public void setId(long id) {
            mId = id;
        }

        @Override
        public Session getSession() {
            return session;
        }
    }

}
