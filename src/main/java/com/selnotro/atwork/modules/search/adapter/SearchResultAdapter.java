/*
 * Binds a list of search rows to a RecyclerView. Section titles are drawn bold, found messages get
 * a second line with their text, and every row reports taps to an optional listener. The list
 * passed in is kept, not copied, so changes the caller makes show after a notify call.
 */
package com.selnotro.atwork.modules.search.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.model.ShowListItem;
import com.selnotro.atwork.modules.search.model.SearchAction;
import com.selnotro.atwork.modules.search.model.SearchMessageItem;
import com.selnotro.atwork.modules.search.model.SearchTextTitleItem;

import java.util.List;

/**
 * One search result page: section titles, then each hit with its title (and a found message's
 * text under its session name).
 */
public class SearchResultAdapter extends RecyclerView.Adapter<SearchResultAdapter.ResultViewHolder> {

    private Context mContext;

    private List<ShowListItem> mItems;

    private String mKey;

    private SearchAction mSearchAction = SearchAction.DEFAULT;

    private OnItemClickListener mOnItemClickListener;

    public SearchResultAdapter(Context context, List<ShowListItem> items) {
        mContext = context;
        mItems = items;
    }

    public void setKey(String key) {
        mKey = key;
    }

    public void setSearchAction(SearchAction searchAction) {
        mSearchAction = searchAction;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    @Override
    public ResultViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_search_result, parent, false);
        return new ResultViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ResultViewHolder holder, int position) {
        ShowListItem item = mItems.get(position);
        holder.titleView.setText(item.getTitle());
        // The typeface is set in both cases because a recycled holder may still be bold from a
        // title row.
        holder.titleView.setTypeface(null, item instanceof SearchTextTitleItem ? Typeface.BOLD : Typeface.NORMAL);
        // For the same reason the info line is hidden for anything that is not a message.
        if (item instanceof SearchMessageItem) {
            holder.infoView.setVisibility(View.VISIBLE);
            holder.infoView.setText(((SearchMessageItem) item).content);
        } else {
            holder.infoView.setVisibility(View.GONE);
        }
        // The listener is looked up when the row is tapped, so one set after binding still gets
        // clicks. The position is the holder's current one, while the item is the one captured at
        // bind time.
        holder.itemView.setOnClickListener(v -> {
            if (null != mOnItemClickListener) {
                mOnItemClickListener.onItemClick(holder.getAdapterPosition(), item);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return null == mItems ? 0 : mItems.size();
    }

    public interface OnItemClickListener {
        void onItemClick(int position, ShowListItem item);
    }

    public static class ResultViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        public TextView infoView;

        public ResultViewHolder(View itemView) {
            super(itemView);
            // Both views are found once per holder and reused on every bind.
            titleView = itemView.findViewById(R.id.tv_search_result_title);
            infoView = itemView.findViewById(R.id.tv_search_result_info);
        }
    }
}
