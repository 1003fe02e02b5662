/*
 * Keeps search results in separate lists and flattens them into mRows, adding title rows, after
 * each change. Every list method reads mRows only. mContact selects between two layouts: null
 * shows the contact and bing sections, and a set contact shows only its bings. Title rows are
 * their own view type and are disabled, so only result rows respond to taps. Each result row is
 * bound with the current search key.
 */
package com.selnotro.atwork.modules.contact.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.model.ShowListItem;
import com.selnotro.atwork.infrastructure.model.bing.BingWithContactSearch;
import com.selnotro.atwork.modules.bing.model.SearchBingTextTitleItem;
import com.selnotro.atwork.modules.contact.component.BingSearchListItemView;
import com.selnotro.atwork.modules.search.model.SearchTextTitleItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of the bing search: the contacts found (with how many bings each) and the bings and
 * replies found, each under its title; a tapped contact shows that contact's bings until goBack.
 */
public class ContactSearchAdapter extends BaseAdapter {

    private static final int TYPE_TITLE = 0;
    private static final int TYPE_ITEM = 1;

    private final Context mContext;
    /**
     * The key is only read at bind time, and setKey does not refresh the list, so rows pick up a
     * new key as they are next bound.
     */
    private String mKey = "";
    private final List<ShowListItem> mContacts = new ArrayList<>();
    private final List<ShowListItem> mBings = new ArrayList<>();
    /**
     * This stays non-null while one contact's bings are shown, and canGoBack tests it.
     */
    private BingWithContactSearch mContact;
    private final List<ShowListItem> mContactBings = new ArrayList<>();
    private final List<ShowListItem> mRows = new ArrayList<>();

    public ContactSearchAdapter(Context context) {
        mContext = context;
    }

    public void setKey(String key) {
        mKey = key;
    }

    public void clear() {
        mContacts.clear();
        mBings.clear();
        mContact = null;
        mContactBings.clear();
        rebuild();
    }

    public void addBingResults(List<? extends ShowListItem> bings) {
        // Results from repeated calls accumulate; only clear empties them.
        mBings.addAll(bings);
        rebuild();
    }

    public void addContactResults(List<? extends ShowListItem> contacts) {
        mContacts.addAll(contacts);
        rebuild();
    }

    /** Shows only the bings with the contact, under the contact's title. */
    public void showContactBings(BingWithContactSearch contact, List<? extends ShowListItem> bings) {
        mContact = contact;
        // Clearing first makes a second contact replace the first contact's bings instead of
        // adding to them.
        mContactBings.clear();
        mContactBings.addAll(bings);
        rebuild();
    }

    public boolean canGoBack() {
        return null != mContact;
    }

    /** Back from a contact's bings to the whole result. */
    public void goBack() {
        // The whole-result lists were never touched while a contact was shown, so they reappear
        // unchanged.
        mContact = null;
        mContactBings.clear();
        rebuild();
    }

    private void rebuild() {
        mRows.clear();
        // Two contacts and no bings, for example, give three rows: the user title and both
        // contacts. The bing title is left out because its list is empty.
        if (null != mContact) {
            SearchBingTextTitleItem title = new SearchBingTextTitleItem(mContact.mName);
            // The title row also carries the contact itself, not just its name.
            title.bingWithContactSearch = mContact;
            mRows.add(title);
            mRows.addAll(mContactBings);
        } else {
            if (!mContacts.isEmpty()) {
                mRows.add(new SearchTextTitleItem(mContext.getString(R.string.search_title_user)));
                mRows.addAll(mContacts);
            }
            if (!mBings.isEmpty()) {
                mRows.add(new SearchTextTitleItem(mContext.getString(R.string.search_title_bing)));
                mRows.addAll(mBings);
            }
        }
        // Every change ends here, so the list redraws after each change.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mRows.size();
    }

    @Override
    public Object getItem(int position) {
        return mRows.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Any SearchTextTitleItem counts as a title, and every other row is a result.
        return mRows.get(position) instanceof SearchTextTitleItem ? TYPE_TITLE : TYPE_ITEM;
    }

    @Override
    public boolean isEnabled(int position) {
        return TYPE_ITEM == getItemViewType(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ShowListItem item = mRows.get(position);
        if (item instanceof SearchTextTitleItem) {
            // The instanceof checks create a new view whenever the recycled view has the wrong
            // class. Padding is given in pixels.
            TextView titleView = convertView instanceof TextView ? (TextView) convertView : new TextView(mContext);
            titleView.setPadding(24, 12, 24, 12);
            titleView.setText(item.getTitle());
            return titleView;
        }
        BingSearchListItemView itemView = convertView instanceof BingSearchListItemView ? (BingSearchListItemView) convertView
                : new BingSearchListItemView(mContext);
        // The key is passed to each result row so it can be shown against that row.
        itemView.bind(item, mKey);
        return itemView;
    }
}
