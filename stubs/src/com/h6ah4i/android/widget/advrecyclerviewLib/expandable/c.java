package com.h6ah4i.android.widget.advrecyclerviewLib.expandable;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.h6ah4i.android.widget.advrecyclerviewLib.c.k;

/**
 * Stand-in for the drag-and-drop list library (advrecyclerviewLib, not served): an adapter of groups
 * and their children whose rows can be dragged (members the app's adapter implements).
 */
public interface c<GVH extends RecyclerView.ViewHolder, CVH extends RecyclerView.ViewHolder> {

    int getGroupCount();

    /** Children of the group. */
    int eD(int groupPosition);

    long getGroupId(int groupPosition);

    long getChildId(int groupPosition, int childPosition);

    /** View type of the group's row. */
    int eE(int groupPosition);

    /** Makes a group row. */
    GVH i(ViewGroup parent, int viewType);

    /** Makes a child row. */
    CVH h(ViewGroup parent, int viewType);

    /** Binds a group row. */
    void a(GVH holder, int groupPosition, int viewType);

    /** Binds a child row. */
    void b(CVH holder, int groupPosition, int childPosition, int viewType);

    /** Whether a tap at (x, y) in the group's row expands or collapses it. */
    boolean a(GVH holder, int groupPosition, int x, int y, boolean expand);

    /** Whether a touch at (x, y) in the group's row starts dragging it. */
    boolean c(GVH holder, int groupPosition, int x, int y);

    /** Whether a touch at (x, y) in the child's row starts dragging it. */
    boolean a(CVH holder, int groupPosition, int childPosition, int x, int y);

    k b(GVH holder, int groupPosition);

    k b(CVH holder, int groupPosition, int childPosition);

    /** Whether the dragged group may be dropped at the other group's place. */
    boolean B(int draggingGroupPosition, int dropGroupPosition);

    /** Whether the dragged child may be dropped at that place. */
    boolean b(int draggingGroupPosition, int draggingChildPosition, int dropGroupPosition, int dropChildPosition);

    void C(int fromGroupPosition, int toGroupPosition);

    /** Part of the library's adapter contract; the plain list never asks it. */
    int A(int fromGroupPosition, int toGroupPosition);

    void c(int fromGroupPosition, int fromChildPosition, int toGroupPosition, int toChildPosition);

    void eF(int groupPosition);

    void D(int groupPosition, int childPosition);

    void d(int fromGroupPosition, int toGroupPosition, boolean result);

    void a(int fromGroupPosition, int fromChildPosition, int toGroupPosition, int toChildPosition, boolean result);
}
