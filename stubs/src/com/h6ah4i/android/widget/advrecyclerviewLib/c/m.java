/*
 * Picks a row up on the first press where the adapter allows it and moves it only on release, with
 * no floating copy of the row and no auto-scroll while dragging; the library draws the dragged row
 * under the finger and scrolls the list near its edges. The wrapper passes the rows through
 * unchanged.
 */
package com.h6ah4i.android.widget.advrecyclerviewLib.c;

import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.h6ah4i.android.widget.advrecyclerviewLib.f.WrapperAdapter;

/**
 * Stand-in for the drag-and-drop list library (advrecyclerviewLib, not served): the drag manager.
 * Plain: a press where the adapter allows a drag picks the row up; releasing it over another row
 * asks the adapter whether it may drop there and, if so, tells it to move the row. No animation.
 */
public class m {

    private RecyclerView mRecyclerView;

    private DragWrapper mWrapper;

    private int mDraggingPosition = RecyclerView.NO_POSITION;

    private final RecyclerView.OnItemTouchListener mTouchListener = new RecyclerView.OnItemTouchListener() {
        @Override
        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
            if (MotionEvent.ACTION_DOWN == e.getActionMasked()) {
                return startDrag(e);
            }
            return RecyclerView.NO_POSITION != mDraggingPosition;
        }

        @Override
        public void onTouchEvent(RecyclerView rv, MotionEvent e) {
            int action = e.getActionMasked();
            if (MotionEvent.ACTION_UP == action) {
                drop(e);
            } else if (MotionEvent.ACTION_CANCEL == action) {
                ave();
            }
        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        }
    };

    /** Wraps the adapter whose rows are dragged (a flat draggable adapter or the expandable wrapper). */
    public RecyclerView.Adapter a(RecyclerView.Adapter adapter) {
        mWrapper = new DragWrapper(adapter);
        return mWrapper;
    }

    /** Attaches to the list. */
    public void e(RecyclerView recyclerView) {
        mRecyclerView = recyclerView;
        recyclerView.addOnItemTouchListener(mTouchListener);
    }

    /** Cancels a drag going on. */
    public void ave() {
        if (RecyclerView.NO_POSITION != mDraggingPosition && null != mWrapper) {
            int from = mDraggingPosition;
            mDraggingPosition = RecyclerView.NO_POSITION;
            mWrapper.target().dragFinished(from, from, false);
        }
        mDraggingPosition = RecyclerView.NO_POSITION;
    }

    public void release() {
        if (null != mRecyclerView) {
            mRecyclerView.removeOnItemTouchListener(mTouchListener);
            mRecyclerView = null;
        }
        mWrapper = null;
        mDraggingPosition = RecyclerView.NO_POSITION;
    }

    private boolean startDrag(MotionEvent e) {
        mDraggingPosition = RecyclerView.NO_POSITION;
        View row = null == mRecyclerView || null == mWrapper ? null : mRecyclerView.findChildViewUnder(e.getX(), e.getY());
        if (null == row) {
            return false;
        }
        RecyclerView.ViewHolder holder = mRecyclerView.getChildViewHolder(row);
        int position = holder.getAdapterPosition();
        if (RecyclerView.NO_POSITION == position) {
            return false;
        }
        int x = (int) (e.getX() - row.getLeft() + 0.5f);
        int y = (int) (e.getY() - row.getTop() + 0.5f);
        // The row's draggable range (the second a method of d) is never asked for here, so a row
        // may be dropped on any row; the library keeps the drag inside that range.
        if (!mWrapper.target().canStartDrag(holder, position, x, y)) {
            return false;
        }
        mDraggingPosition = position;
        mWrapper.target().dragStarted(position);
        return true;
    }

    private void drop(MotionEvent e) {
        int from = mDraggingPosition;
        mDraggingPosition = RecyclerView.NO_POSITION;
        if (RecyclerView.NO_POSITION == from || null == mWrapper) {
            return;
        }
        View row = mRecyclerView.findChildViewUnder(e.getX(), e.getY());
        // the rows as laid out: the drag start may have marked the adapter positions stale
        int to = null == row ? RecyclerView.NO_POSITION : mRecyclerView.getChildLayoutPosition(row);
        if (RecyclerView.NO_POSITION == to && mWrapper.getItemCount() > 0 && e.getY() >= 0) {
            to = mWrapper.getItemCount() - 1;
        }
        DragTarget target = mWrapper.target();
        boolean moved = RecyclerView.NO_POSITION != to && from != to && target.canDrop(from, to);
        if (moved) {
            target.move(from, to);
        }
        target.dragFinished(from, moved ? to : from, moved);
    }

    /** Passes the rows through; the drag goes to the wrapped adapter. */
    private static class DragWrapper extends WrapperAdapter {

        DragWrapper(RecyclerView.Adapter adapter) {
            super(adapter);
        }

        DragTarget target() {
            if (mWrapped instanceof DragTarget) {
                return (DragTarget) mWrapped;
            }
            return new FlatTarget(mWrapped);
        }
    }

    /** A flat draggable adapter (d) as a drag target. */
    private static class FlatTarget implements DragTarget {

        private final RecyclerView.Adapter mAdapter;

        FlatTarget(RecyclerView.Adapter adapter) {
            mAdapter = adapter;
        }

        @SuppressWarnings("unchecked")
        private d<RecyclerView.ViewHolder> draggable() {
            return (d<RecyclerView.ViewHolder>) mAdapter;
        }

        @Override
        public boolean canStartDrag(RecyclerView.ViewHolder holder, int position, int x, int y) {
            return mAdapter instanceof d && draggable().a(holder, position, x, y);
        }

        @Override
        public boolean canDrop(int fromPosition, int toPosition) {
            return draggable().t(fromPosition, toPosition);
        }

        @Override
        public void move(int fromPosition, int toPosition) {
            draggable().u(fromPosition, toPosition);
            mAdapter.notifyItemMoved(fromPosition, toPosition);
        }

        @Override
        public void dragStarted(int position) {
            draggable().dC(position);
        }

        @Override
        public void dragFinished(int fromPosition, int toPosition, boolean result) {
            draggable().c(fromPosition, toPosition, result);
        }
    }
}
