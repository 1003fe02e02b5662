/*
 * Shows the picked members as a row of heads, one SelectContactHeadItemView per item, each bound
 * to its ShowListItem. The ArrayAdapter keeps the items in order.
 */
package com.selnotro.atwork.modules.group.adaptar;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.selnotro.atwork.infrastructure.model.ShowListItem;
import com.selnotro.atwork.modules.group.component.SelectContactHeadItemView;

/**
 * The picked members shown as heads in a row.
 */
public class SelectedHeadAdapter extends ArrayAdapter<ShowListItem> {

    private final SelectContactHeadItemView.RemoveContactListener mListener;

    public SelectedHeadAdapter(Context context, SelectContactHeadItemView.RemoveContactListener listener) {
        // The resource 0 is never inflated, since getView builds every view itself.
        super(context, 0);
        mListener = listener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses a view only when it is already a head view; any other view, or null as
        // HorizontalListView passes, gets a new one.
        SelectContactHeadItemView itemView = convertView instanceof SelectContactHeadItemView ? (SelectContactHeadItemView) convertView : new SelectContactHeadItemView(getContext());
        itemView.bind(getItem(position));
        return itemView;
    }
}
