package com.h6ah4i.android.widget.advrecyclerviewLib.f;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Stand-in for the drag-and-drop list library (advrecyclerviewLib, not served): a row that can be
 * dragged.
 */
public abstract class a_2 extends RecyclerView.ViewHolder {

    private final com.h6ah4i.android.widget.advrecyclerviewLib.c.e mDragState = new com.h6ah4i.android.widget.advrecyclerviewLib.c.e();

    public a_2(View itemView) {
        super(itemView);
    }

    public com.h6ah4i.android.widget.advrecyclerviewLib.c.e avW() {
        return mDragState;
    }
}
