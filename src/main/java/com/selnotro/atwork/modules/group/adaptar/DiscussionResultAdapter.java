/*
 * Shows the discussions a search found, each with a picked or unpicked mark. setData copies the
 * results into the adapter's own list, and a tap goes to the DiscussionSearchFragment's listener
 * with the tapped Discussion. The mark is read from the discussion at bind time, so after a change
 * of selection the adapter has to be notified again before the mark changes.
 */
package com.selnotro.atwork.modules.group.adaptar;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.model.discussion.Discussion;
import com.selnotro.atwork.modules.group.fragment.DiscussionSearchFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Discussions found by a search, each with its picked mark.
 */
public class DiscussionResultAdapter extends RecyclerView.Adapter<DiscussionResultAdapter.Holder> {

    private final Context mContext;
    /**
     * Owned by the adapter: setData copies into it, so later changes to the caller's list are not
     * shown until setData is called again.
     */
    private final List<Discussion> mData = new ArrayList<>();
    /**
     * May be null or set after binding; it is looked up only when a row is tapped.
     */
    private DiscussionSearchFragment.ItemClickListener mListener;

    public DiscussionResultAdapter(Context context) {
        mContext = context;
    }

    public void setOnItemClickListener(DiscussionSearchFragment.ItemClickListener listener) {
        mListener = listener;
    }

    public void setData(List<Discussion> data) {
        mData.clear();
        mData.addAll(data);
        // Redraws every row, since the whole list is replaced.
        notifyDataSetChanged();
    }

    public void clearData() {
        mData.clear();
        // An empty list shows no rows; getItemCount becomes 0.
        notifyDataSetChanged();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(mContext).inflate(R.layout.item_discussion_result, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        Discussion discussion = mData.get(position);
        holder.name.setText(discussion.mName);
        // The icon follows isSelect() at the moment of binding only.
        holder.select.setImageResource(discussion.isSelect() ? R.mipmap.icon_selected : R.mipmap.icon_unselected);
        // The lambda holds the Discussion itself rather than the position, so a tap reports the
        // row's object even if the list changes before the row is bound again.
        holder.itemView.setOnClickListener(v -> {
            if (null != mListener) {
                mListener.onItemClick(discussion);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    /**
     * Looks up the name and mark views once per row view, so binds do not search for them again.
     */
    static class Holder extends RecyclerView.ViewHolder {
        final TextView name;
        final ImageView select;

        Holder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.tv_discussion_name);
            select = itemView.findViewById(R.id.iv_select);
        }
    }
}
