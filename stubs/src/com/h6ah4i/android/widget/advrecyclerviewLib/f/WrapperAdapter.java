/*
 * Every change the wrapped adapter reports, even a ranged one, makes this stub redraw the whole
 * list through notifyDataSetChanged; release ends that, and afterwards getItemCount gives 0.
 */
package com.h6ah4i.android.widget.advrecyclerviewLib.f;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

/**
 * Part of the advrecyclerviewLib stand-in: an adapter shown in place of another; it passes rows
 * through (subclasses change which) and redraws when the wrapped adapter's data changes.
 */
public abstract class WrapperAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    protected RecyclerView.Adapter mWrapped;

    private final RecyclerView.AdapterDataObserver mObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            notifyDataSetChanged();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            notifyDataSetChanged();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            notifyDataSetChanged();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            notifyDataSetChanged();
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            notifyDataSetChanged();
        }
    };

    protected WrapperAdapter(RecyclerView.Adapter wrapped) {
        mWrapped = wrapped;
        wrapped.registerAdapterDataObserver(mObserver);
    }

    public RecyclerView.Adapter getWrapped() {
        return mWrapped;
    }

    /** Stops following the wrapped adapter. */
    public void release() {
        if (null != mWrapped) {
            mWrapped.unregisterAdapterDataObserver(mObserver);
            mWrapped = null;
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return mWrapped.onCreateViewHolder(parent, viewType);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        mWrapped.onBindViewHolder(holder, position);
    }

    @Override
    public int getItemCount() {
        return null == mWrapped ? 0 : mWrapped.getItemCount();
    }

    @Override
    public int getItemViewType(int position) {
        return mWrapped.getItemViewType(position);
    }
}
