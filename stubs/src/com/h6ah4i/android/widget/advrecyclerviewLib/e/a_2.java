package com.h6ah4i.android.widget.advrecyclerviewLib.e;

import android.support.v7.widget.RecyclerView;

/**
 * Stand-in for the drag-and-drop list library (advrecyclerviewLib, not served): the swipe manager.
 * The plain list has no swiping; it keeps the settings it is given.
 */
public class a_2 {

    private boolean mSwipeOnLongPress;

    private boolean mEnabled;

    private RecyclerView mRecyclerView;

    /** Swipe only after a long press. */
    public void fq(boolean swipeOnLongPress) {
        mSwipeOnLongPress = swipeOnLongPress;
    }

    public void setEnabled(boolean enabled) {
        mEnabled = enabled;
    }

    public void e(RecyclerView recyclerView) {
        mRecyclerView = recyclerView;
    }

    public void release() {
        mRecyclerView = null;
    }
}
