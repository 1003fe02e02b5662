/*
 * Feeds a RecyclerView of search-category entries taken from a SearchContent array, after removing
 * SEARCH_ALL. Each row shows the category's title, and a divider whose height matches the title's
 * text height separates it from the next row.
 */
package com.selnotro.atwork.modules.search.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.utils.ViewUtils;
import com.selnotro.atwork.modules.search.util.SearchActionHelper;
import com.selnotro.atwork.modules.search.model.SearchContent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SearchWelcomeAdapter extends RecyclerView.Adapter {

    private final LayoutInflater mInflater;

    private Context mContext;

    private SearchContent[] contents;

    public SearchWelcomeAdapter(Context context, SearchContent[] contents) {
        this.mContext = context;
        mInflater = LayoutInflater.from(context);
        filterContents(contents);
    }

    /**
     * List.remove(Object) removes only the first SEARCH_ALL. The copy through ArrayList is needed
     * because the list from Arrays.asList cannot shrink.
     */
    private void filterContents(SearchContent[] contents) {
        List<SearchContent> tempContents= new ArrayList<>(Arrays.asList(contents));

        tempContents.remove(SearchContent.SEARCH_ALL);

        this.contents = tempContents.toArray(new SearchContent[0]);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View lineView = mInflater.inflate(R.layout.item_search_welcome_entry, parent,false);
        WelcomeViewHolder holder = new WelcomeViewHolder(lineView);
        // The divider height is fixed once per holder from the title's text height, so rebinding
        // never recomputes it.
        holder.dividerView.getLayoutParams().height = ViewUtils.getTextHeight(holder.titleView);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        WelcomeViewHolder tempHolder = (WelcomeViewHolder) holder;

        SearchContent tempContent = contents[position];

        tempHolder.titleView.setText(SearchActionHelper.getTitle(tempContent));

        // Since position is always below contents.length, the condition holds only for the last
        // row. With 4 entries, position 3 gives 4 % 4 == 0, so that row's divider is hidden.
        if ((position + 1) % contents.length == 0) {
            tempHolder.dividerView.setVisibility(View.GONE);
        } else {
            tempHolder.dividerView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return contents.length;
    }


    /**
     * Looks up the title and divider views once, so binding does not repeat findViewById.
     */
    public static class WelcomeViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        public View dividerView;

        public WelcomeViewHolder(View itemView) {
            super(itemView);

            titleView = (TextView) itemView.findViewById(R.id.tv_welcome_entry);
            dividerView = itemView.findViewById(R.id.v_divider);
        }
    }
}
