package com.h6ah4i.android.widget.advrecyclerviewLib.f;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Stand-in for the drag-and-drop list library (advrecyclerviewLib, not served): a row that can be
 * dragged (and, in the library, swiped).
 */
public abstract class b extends RecyclerView.ViewHolder {

    private final com.h6ah4i.android.widget.advrecyclerviewLib.c.e mDragState = new com.h6ah4i.android.widget.advrecyclerviewLib.c.e();

    private final com.h6ah4i.android.widget.advrecyclerviewLib.d.a_2 mSwipeState = new com.h6ah4i.android.widget.advrecyclerviewLib.d.a_2();

    public b(View itemView) {
        super(itemView);
    }

    public com.h6ah4i.android.widget.advrecyclerviewLib.c.e avW() {
        return mDragState;
    }

    public com.h6ah4i.android.widget.advrecyclerviewLib.d.a_2 avX() {
        return mSwipeState;
    }
}
