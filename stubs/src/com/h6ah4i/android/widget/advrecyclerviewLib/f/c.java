package com.h6ah4i.android.widget.advrecyclerviewLib.f;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

/**
 * Stand-in for the drag-and-drop list library (advrecyclerviewLib, not served): base of an adapter of
 * groups and their children. It is shown through the expandable manager's wrapper, which asks it for
 * groups and children; its own flat members are not used.
 */
public abstract class c<GVH extends RecyclerView.ViewHolder, CVH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        throw new UnsupportedOperationException("shown through RecyclerViewExpandableItemManager's wrapper");
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        throw new UnsupportedOperationException("shown through RecyclerViewExpandableItemManager's wrapper");
    }

    @Override
    public int getItemCount() {
        return 0;
    }
}
