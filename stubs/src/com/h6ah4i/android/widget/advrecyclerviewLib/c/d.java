package com.h6ah4i.android.widget.advrecyclerviewLib.c;

import android.support.v7.widget.RecyclerView;

/**
 * Stand-in for the drag-and-drop list library (advrecyclerviewLib, not served): an adapter whose rows
 * can be dragged to another position (flat list).
 */
public interface d<VH extends RecyclerView.ViewHolder> {

    /** Whether a touch at (x, y), relative to the row, starts dragging it. */
    boolean a(VH holder, int position, int x, int y);

    /** The range the row may be dragged within; null: anywhere. */
    k a(VH holder, int position);

    /** Whether the dragged row may be dropped at dropPosition. */
    boolean t(int draggingPosition, int dropPosition);

    /** Moves the row's data. */
    void u(int fromPosition, int toPosition);

    void dC(int itemPosition);

    void c(int fromPosition, int toPosition, boolean result);
}
