/*
 * Shows a fixed list of contacts as plain rows with no select tick, one ContactListItemView per
 * item, and reuses recycled rows where it can.
 */
package com.selnotro.atwork.modules.contact.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.selnotro.atwork.infrastructure.model.ShowListItem;
import com.selnotro.atwork.modules.contact.component.ContactListItemView;

import java.util.List;

/**
 * The contacts a sync to the phone could not write.
 */
public class SyncFailedListAdapter extends BaseAdapter {

    private final Context mContext;
    private final List<ShowListItem> mItems;

    public SyncFailedListAdapter(Context context, List<ShowListItem> items) {
        mContext = context;
        // Kept as given, not copied. The adapter never changes the list and has no refresh method,
        // so a caller that changes it must call notifyDataSetChanged itself.
        mItems = items;
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public ShowListItem getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Select mode is off, so bind hides the tick on every row.
        ContactListItemView view = convertView instanceof ContactListItemView ? (ContactListItemView) convertView : new ContactListItemView(mContext, false);
        view.bind(getItem(position));
        return view;
    }
}
