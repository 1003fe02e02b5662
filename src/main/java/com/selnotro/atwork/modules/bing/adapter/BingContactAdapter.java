/*
 * Displays the caller's ShowListItem list, one ContactListItemView per row, built in selecting
 * form when the mode is SELECT. A row tap reports only the row's current adapter position. The
 * listener keeps any selection state, since the adapter holds none.
 */
package com.selnotro.atwork.modules.bing.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.selnotro.atwork.infrastructure.model.ShowListItem;
import com.selnotro.atwork.modules.bing.model.ContactCommonListViewMode;
import com.selnotro.atwork.modules.contact.component.ContactListItemView;

import java.util.List;

/**
 * The members of a bing: rows of contacts; in SELECT mode each row shows whether it is picked.
 */
public class BingContactAdapter extends RecyclerView.Adapter<BingContactAdapter.ContactHolder> {

    public interface OnContactClickListener {
        void onClick(int position);
    }

    private final Context mContext;
    private final List<ShowListItem> mItems;
    /**
     * The mode is fixed at construction. It decides at holder creation whether rows are built in
     * selecting form, so every row in one adapter shares that form.
     */
    private final ContactCommonListViewMode mViewMode;
    private OnContactClickListener mListener;

    public BingContactAdapter(Context context, List<ShowListItem> items, ContactCommonListViewMode viewMode) {
        mContext = context;
        mItems = items;
        mViewMode = viewMode;
    }

    public void setOnContactClickListener(OnContactClickListener listener) {
        mListener = listener;
    }

    @Override
    public ContactHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ContactListItemView view = new ContactListItemView(mContext, ContactCommonListViewMode.SELECT == mViewMode);
        // RecyclerView needs its own LayoutParams on a view created in code. These make each row
        // span the list's full width.
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new ContactHolder(view);
    }

    @Override
    public void onBindViewHolder(ContactHolder holder, int position) {
        ((ContactListItemView) holder.itemView).bind(mItems.get(position));
        holder.itemView.setOnClickListener(v -> {
            // The position is read at tap time rather than captured at bind time, so rows moved by
            // inserts or removals report where they are now. A holder already being removed
            // reports NO_POSITION, and that tap is dropped.
            int clicked = holder.getAdapterPosition();
            if (null != mListener && RecyclerView.NO_POSITION != clicked) {
                mListener.onClick(clicked);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    static class ContactHolder extends RecyclerView.ViewHolder {
        ContactHolder(ContactListItemView itemView) {
            super(itemView);
        }
    }
}
