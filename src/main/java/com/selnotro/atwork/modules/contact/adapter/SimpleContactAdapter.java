/*
 * Keeps its own sorted copy of the items, ordered first by section letter and then by pinyin
 * ignoring case, and renders each with a ContactListItemView. letterOf defines the sections and is
 * used both for sorting and for the side-bar lookup in getPositionForSection, so the two always
 * agree.
 */
package com.selnotro.atwork.modules.contact.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.selnotro.atwork.infrastructure.model.ShowListItem;
import com.selnotro.atwork.modules.contact.component.ContactListItemView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * The simple contact list: every contact in A-Z order of its pinyin; the side bar jumps to a
 * letter's first row.
 */
public class SimpleContactAdapter extends BaseAdapter {

    private final Context mContext;
    private final boolean mSelectMode;
    private final List<ShowListItem> mItems = new ArrayList<>();

    public SimpleContactAdapter(Context context, boolean selectMode) {
        mContext = context;
        mSelectMode = selectMode;
    }

    public void setItems(List<? extends ShowListItem> items) {
        mItems.clear();
        mItems.addAll(items);
        // Sorting happens once per setItems, so rows stay in order only when items arrive through
        // this method.
        Collections.sort(mItems, (a, b) -> compareItems(a, b));
        notifyDataSetChanged();
    }

    /** The first letter of the item's pinyin, "#" when it is not a letter. */
    public static String letterOf(ShowListItem item) {
        String pinyin = item.getTitlePinyin();
        if (null == pinyin || pinyin.isEmpty() || !Character.isLetter(pinyin.charAt(0))) {
            return "#";
        }
        // Locale.ROOT keeps the upper-casing independent of the device language; for example,
        // "zhang" gives "Z".
        return pinyin.substring(0, 1).toUpperCase(Locale.ROOT);
    }

    private static int compareItems(ShowListItem a, ShowListItem b) {
        // Letters compare by char code, so "#" (0x23) sorts before "A", and a non-Latin first
        // letter, which isLetter also accepts, sorts after "Z".
        int c = letterOf(a).compareTo(letterOf(b));
        if (c != 0) {
            return c;
        }
        // A null pinyin counts as empty, which puts it first among the "#" rows, since only "#"
        // rows can have one.
        String pa = null == a.getTitlePinyin() ? "" : a.getTitlePinyin();
        String pb = null == b.getTitlePinyin() ? "" : b.getTitlePinyin();
        return pa.compareToIgnoreCase(pb);
    }

    /** The position of the first row under the letter, or -1. */
    public int getPositionForSection(int section) {
        for (int i = 0; i < mItems.size(); i++) {
            // section is a char code that is upper-cased before comparing, so 'b' and 'B' both
            // find the first "B" row. The scan is linear and stops at the first match, which is
            // the start of the section because rows are sorted by letter.
            if (letterOf(mItems.get(i)).charAt(0) == Character.toUpperCase(section)) {
                return i;
            }
        }
        // -1 when no row has that letter, including when the list is empty.
        return -1;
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
        // Reuses a recycled row of the right class; a new row takes the select mode fixed at
        // construction.
        ContactListItemView view = convertView instanceof ContactListItemView ? (ContactListItemView) convertView : new ContactListItemView(mContext, mSelectMode);
        view.bind(getItem(position));
        return view;
    }
}
