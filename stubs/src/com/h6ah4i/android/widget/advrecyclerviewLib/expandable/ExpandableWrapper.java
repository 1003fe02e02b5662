/*
 * Maps flat rows to group and child positions by walking the groups in order, so each lookup costs
 * time in proportion to the groups before the row. Expanding or collapsing a group redraws the
 * whole list at once, while the library inserts or removes the child rows with animation. Expanded
 * state lives in the manager's id set, so it follows a group's id, not its position.
 */
package com.h6ah4i.android.widget.advrecyclerviewLib.expandable;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.h6ah4i.android.widget.advrecyclerviewLib.c.DragTarget;
import com.h6ah4i.android.widget.advrecyclerviewLib.f.WrapperAdapter;

import java.util.HashSet;
import java.util.Set;

/**
 * Part of the advrecyclerviewLib stand-in: lays the groups out one row each, followed by the rows
 * of their children when expanded, and turns flat drags into group or child moves.
 */
class ExpandableWrapper extends WrapperAdapter implements DragTarget {

    private static final int GROUP_TYPE = 0x10000;

    private final RecyclerViewExpandableItemManager mManager;

    /** Groups whose expanded state changed since their row was last bound. */
    private final Set<Long> mChangedGroupIds = new HashSet<>();

    ExpandableWrapper(RecyclerViewExpandableItemManager manager, RecyclerView.Adapter adapter) {
        super(adapter);
        mManager = manager;
    }

    @SuppressWarnings("unchecked")
    private c<RecyclerView.ViewHolder, RecyclerView.ViewHolder> groups() {
        return (c<RecyclerView.ViewHolder, RecyclerView.ViewHolder>) mWrapped;
    }

    boolean isExpanded(int group) {
        return mManager.mExpandedGroupIds.contains(groups().getGroupId(group));
    }

    void setExpanded(int group, boolean expanded) {
        long id = groups().getGroupId(group);
        if (expanded) {
            mManager.mExpandedGroupIds.add(id);
        } else {
            mManager.mExpandedGroupIds.remove(id);
        }
        mChangedGroupIds.add(id);
        // A full redraw rebinds every row; the library notifies only the changed group's child
        // range.
        notifyDataSetChanged();
    }

    boolean canExpandOrCollapse(RecyclerView.ViewHolder holder, int group, int x, int y, boolean expand) {
        return groups().a(holder, group, x, y, expand);
    }

    private int rowsOf(int group) {
        return 1 + (isExpanded(group) ? groups().eD(group) : 0);
    }

    int flatPositionOfGroup(int group) {
        int position = 0;
        for (int g = 0; g < group; g++) {
            position += rowsOf(g);
        }
        return position;
    }

    /** Group and child of a row, packed (child -1 for a group row). */
    long packedPosition(int flatPosition) {
        if (null == mWrapped) {
            return RecyclerViewExpandableItemManager.getPackedPositionForGroup(RecyclerView.NO_POSITION);
        }
        int position = flatPosition;
        int count = groups().getGroupCount();
        for (int g = 0; g < count && position >= 0; g++) {
            if (0 == position) {
                return RecyclerViewExpandableItemManager.getPackedPositionForGroup(g);
            }
            int children = isExpanded(g) ? groups().eD(g) : 0;
            if (position <= children) {
                return RecyclerViewExpandableItemManager.getPackedPositionForChild(g, position - 1);
            }
            position -= 1 + children;
        }
        return RecyclerViewExpandableItemManager.getPackedPositionForGroup(RecyclerView.NO_POSITION);
    }

    @Override
    public int getItemCount() {
        if (null == mWrapped) {
            return 0;
        }
        int count = 0;
        for (int g = 0; g < groups().getGroupCount(); g++) {
            count += rowsOf(g);
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        long packed = packedPosition(position);
        int group = RecyclerViewExpandableItemManager.getPackedPositionGroup(packed);
        int child = RecyclerViewExpandableItemManager.getPackedPositionChild(packed);
        return RecyclerView.NO_POSITION == child ? GROUP_TYPE | (groups().eE(group) & 0xffff) : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (0 != (viewType & GROUP_TYPE)) {
            return groups().i(parent, viewType & 0xffff);
        }
        return groups().h(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        long packed = packedPosition(position);
        int group = RecyclerViewExpandableItemManager.getPackedPositionGroup(packed);
        int child = RecyclerViewExpandableItemManager.getPackedPositionChild(packed);
        int flags = e.IS_UPDATED | (isExpanded(group) ? e.IS_EXPANDED : 0);
        if (RecyclerView.NO_POSITION == child) {
            flags |= e.IS_GROUP;
            if (mChangedGroupIds.remove(groups().getGroupId(group))) {
                flags |= e.HAS_EXPANDED_STATE_CHANGED;
            }
        } else {
            flags |= e.IS_CHILD;
        }
        if (holder instanceof f) {
            ((f) holder).eG(flags);
        }
        if (RecyclerView.NO_POSITION == child) {
            groups().a(holder, group, holder.getItemViewType() & 0xffff);
        } else {
            groups().b(holder, group, child, holder.getItemViewType());
        }
    }

    // dragging

    @Override
    public boolean canStartDrag(RecyclerView.ViewHolder holder, int position, int x, int y) {
        // The group and child draggable ranges (the b methods of c) are never asked for here, so a
        // row may go to any group; the library keeps the drag inside those ranges.
        long packed = packedPosition(position);
        int group = RecyclerViewExpandableItemManager.getPackedPositionGroup(packed);
        int child = RecyclerViewExpandableItemManager.getPackedPositionChild(packed);
        if (RecyclerView.NO_POSITION == child) {
            return groups().c(holder, group, x, y);
        }
        return groups().a(holder, group, child, x, y);
    }

    /** Where a row dropped on the row at toPosition goes: a group, or a group and child. */
    private int[] dropPlace(int fromPosition, int toPosition) {
        long from = packedPosition(fromPosition);
        long to = packedPosition(toPosition);
        int toGroup = RecyclerViewExpandableItemManager.getPackedPositionGroup(to);
        int toChild = RecyclerViewExpandableItemManager.getPackedPositionChild(to);
        if (RecyclerView.NO_POSITION == RecyclerViewExpandableItemManager.getPackedPositionChild(from)) {
            return new int[]{toGroup, RecyclerView.NO_POSITION};
        }
        // a child dropped on a group's row goes first in that group
        return new int[]{toGroup, RecyclerView.NO_POSITION == toChild ? 0 : toChild};
    }

    @Override
    public boolean canDrop(int fromPosition, int toPosition) {
        long from = packedPosition(fromPosition);
        int fromGroup = RecyclerViewExpandableItemManager.getPackedPositionGroup(from);
        int fromChild = RecyclerViewExpandableItemManager.getPackedPositionChild(from);
        int[] to = dropPlace(fromPosition, toPosition);
        if (RecyclerView.NO_POSITION == fromChild) {
            return fromGroup != to[0] && groups().B(fromGroup, to[0]);
        }
        return groups().b(fromGroup, fromChild, to[0], to[1]);
    }

    @Override
    public void move(int fromPosition, int toPosition) {
        long from = packedPosition(fromPosition);
        int fromGroup = RecyclerViewExpandableItemManager.getPackedPositionGroup(from);
        int fromChild = RecyclerViewExpandableItemManager.getPackedPositionChild(from);
        int[] to = dropPlace(fromPosition, toPosition);
        if (RecyclerView.NO_POSITION == fromChild) {
            groups().C(fromGroup, to[0]);
        } else {
            groups().c(fromGroup, fromChild, to[0], to[1]);
        }
        notifyDataSetChanged();
    }

    @Override
    public void dragStarted(int position) {
        long packed = packedPosition(position);
        int group = RecyclerViewExpandableItemManager.getPackedPositionGroup(packed);
        int child = RecyclerViewExpandableItemManager.getPackedPositionChild(packed);
        if (RecyclerView.NO_POSITION == child) {
            groups().eF(group);
        } else {
            groups().D(group, child);
        }
    }

    @Override
    public void dragFinished(int fromPosition, int toPosition, boolean result) {
        long packed = packedPosition(toPosition);
        int group = RecyclerViewExpandableItemManager.getPackedPositionGroup(packed);
        int child = RecyclerViewExpandableItemManager.getPackedPositionChild(packed);
        if (RecyclerView.NO_POSITION == child) {
            groups().d(group, group, result);
        } else {
            groups().a(group, child, group, child, result);
        }
    }
}
