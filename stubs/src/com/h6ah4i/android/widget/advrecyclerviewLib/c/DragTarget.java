package com.h6ah4i.android.widget.advrecyclerviewLib.c;

import android.support.v7.widget.RecyclerView;

/**
 * Part of the advrecyclerviewLib stand-in: what the drag manager asks of the adapter it wraps, in
 * flat positions (the expandable wrapper turns them into group and child positions).
 */
public interface DragTarget {

    boolean canStartDrag(RecyclerView.ViewHolder holder, int position, int x, int y);

    boolean canDrop(int fromPosition, int toPosition);

    void move(int fromPosition, int toPosition);

    void dragStarted(int position);

    void dragFinished(int fromPosition, int toPosition, boolean result);
}
