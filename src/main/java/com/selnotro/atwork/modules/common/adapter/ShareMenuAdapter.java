/*
 * Supplies item_share_menu rows for a share menu. Each row takes its label from a string array and
 * its icon resource from a TypedArray at the same index. A view handed back by the list is reused
 * instead of being inflated again.
 */
package com.selnotro.atwork.modules.common.adapter;

import android.app.Activity;
import android.content.res.TypedArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnotro.atwork.R;

/**
 * Rows of a share menu: an icon and a label, matched by index.
 */
public class ShareMenuAdapter extends BaseAdapter {

    private final Activity mActivity;
    private final String[] mItems;
    private final TypedArray mIcons;

    public ShareMenuAdapter(Activity activity, String[] items, TypedArray icons) {
        mActivity = activity;
        mItems = items;
        mIcons = icons;
    }

    @Override
    public int getCount() {
        return mItems.length;
    }

    @Override
    public String getItem(int position) {
        return mItems[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The row count follows the labels only, so the icon array is indexed with the same
        // positions. An icon entry that holds no resource yields id 0.
        View view = null == convertView ? LayoutInflater.from(mActivity).inflate(R.layout.item_share_menu, parent, false) : convertView;
        ((TextView) view.findViewById(R.id.tv_share_menu)).setText(mItems[position]);
        ((ImageView) view.findViewById(R.id.iv_share_menu)).setImageResource(mIcons.getResourceId(position, 0));
        return view;
    }
}
