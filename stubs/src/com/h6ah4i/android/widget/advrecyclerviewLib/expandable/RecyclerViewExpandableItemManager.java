package com.h6ah4i.android.widget.advrecyclerviewLib.expandable;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the drag-and-drop list library (advrecyclerviewLib, not served): the manager of a list
 * of groups that expand to show their children. Plain: a tap on a group row the adapter allows
 * expands or collapses it (groups start collapsed; the state survives by group id); no animation.
 */
public class RecyclerViewExpandableItemManager {

    /** Told when a group expands. */
    public interface b {
        void b(int groupPosition, boolean fromUser, Object payload);
    }

    /** Told when a group collapses. */
    public interface a_2 {
        void a(int groupPosition, boolean fromUser, Object payload);
    }

    private static final String KEY_EXPANDED = "expanded_group_ids";

    final Set<Long> mExpandedGroupIds = new HashSet<>();

    private b mExpandListener;

    private a_2 mCollapseListener;

    private ExpandableWrapper mWrapper;

    private RecyclerView mRecyclerView;

    private View mPressedRow;

    private final RecyclerView.OnItemTouchListener mTouchListener = new RecyclerView.OnItemTouchListener() {
        @Override
        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
            int action = e.getActionMasked();
            if (MotionEvent.ACTION_DOWN == action) {
                mPressedRow = rv.findChildViewUnder(e.getX(), e.getY());
            } else if (MotionEvent.ACTION_UP == action) {
                View row = rv.findChildViewUnder(e.getX(), e.getY());
                if (null != row && row == mPressedRow) {
                    onTap(row, e);
                }
                mPressedRow = null;
            } else if (MotionEvent.ACTION_CANCEL == action) {
                mPressedRow = null;
            }
            return false;
        }

        @Override
        public void onTouchEvent(RecyclerView rv, MotionEvent e) {
        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        }
    };

    /** savedState: what avR returned before, or null. */
    public RecyclerViewExpandableItemManager(Parcelable savedState) {
        if (savedState instanceof Bundle) {
            long[] ids = ((Bundle) savedState).getLongArray(KEY_EXPANDED);
            if (null != ids) {
                for (long id : ids) {
                    mExpandedGroupIds.add(id);
                }
            }
        }
    }

    public void a(b listener) {
        mExpandListener = listener;
    }

    public void a(a_2 listener) {
        mCollapseListener = listener;
    }

    /** Wraps the group adapter (an expandable c) into the flat adapter the list shows. */
    public RecyclerView.Adapter a(RecyclerView.Adapter adapter) {
        mWrapper = new ExpandableWrapper(this, adapter);
        return mWrapper;
    }

    /** Attaches to the list. */
    public void e(RecyclerView recyclerView) {
        mRecyclerView = recyclerView;
        recyclerView.addOnItemTouchListener(mTouchListener);
    }

    /** Groups were inserted at positionStart. */
    public void aH(int groupPositionStart, int itemCount) {
        if (null != mWrapper) {
            mWrapper.notifyDataSetChanged();
        }
    }

    /** Groups were removed from positionStart. */
    public void aG(int groupPositionStart, int itemCount) {
        if (null != mWrapper) {
            mWrapper.notifyDataSetChanged();
        }
    }

    /** Scrolls the group's row to the top of the list. */
    public void o(int groupPosition, int childItemHeight, int topMargin, int bottomMargin) {
        if (null == mRecyclerView || null == mWrapper) {
            return;
        }
        int position = mWrapper.flatPositionOfGroup(groupPosition);
        RecyclerView.LayoutManager layoutManager = mRecyclerView.getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager) {
            ((LinearLayoutManager) layoutManager).scrollToPositionWithOffset(position, topMargin);
        } else {
            mRecyclerView.scrollToPosition(position);
        }
    }

    /** The packed group and child position of a row of the list (child -1 for a group row). */
    public long jg(int flatPosition) {
        if (null == mWrapper) {
            return getPackedPositionForGroup(RecyclerView.NO_POSITION);
        }
        return mWrapper.packedPosition(flatPosition);
    }

    /** The state to give a new manager (expanded groups). */
    public Parcelable avR() {
        Bundle state = new Bundle();
        long[] ids = new long[mExpandedGroupIds.size()];
        int i = 0;
        for (Long id : mExpandedGroupIds) {
            ids[i++] = id;
        }
        state.putLongArray(KEY_EXPANDED, ids);
        return state;
    }

    public void release() {
        if (null != mRecyclerView) {
            mRecyclerView.removeOnItemTouchListener(mTouchListener);
            mRecyclerView = null;
        }
        mWrapper = null;
        mExpandListener = null;
        mCollapseListener = null;
    }

    public static int getPackedPositionGroup(long packedPosition) {
        return (int) (packedPosition & 0xffffffffL);
    }

    public static int getPackedPositionChild(long packedPosition) {
        return (int) (packedPosition >>> 32);
    }

    static long getPackedPositionForGroup(int groupPosition) {
        return ((long) RecyclerView.NO_POSITION << 32) | (groupPosition & 0xffffffffL);
    }

    static long getPackedPositionForChild(int groupPosition, int childPosition) {
        return ((long) childPosition << 32) | (groupPosition & 0xffffffffL);
    }

    private void onTap(View row, MotionEvent e) {
        if (null == mWrapper) {
            return;
        }
        RecyclerView.ViewHolder holder = mRecyclerView.getChildViewHolder(row);
        int position = holder.getAdapterPosition();
        if (RecyclerView.NO_POSITION == position) {
            return;
        }
        long packed = mWrapper.packedPosition(position);
        if (RecyclerView.NO_POSITION != getPackedPositionChild(packed)) {
            return;
        }
        int group = getPackedPositionGroup(packed);
        boolean expand = !mWrapper.isExpanded(group);
        int x = (int) (e.getX() - row.getLeft() + 0.5f);
        int y = (int) (e.getY() - row.getTop() + 0.5f);
        if (!mWrapper.canExpandOrCollapse(holder, group, x, y, expand)) {
            return;
        }
        mWrapper.setExpanded(group, expand);
        if (expand && null != mExpandListener) {
            mExpandListener.b(group, true, null);
        } else if (!expand && null != mCollapseListener) {
            mCollapseListener.a(group, true, null);
        }
    }
}
