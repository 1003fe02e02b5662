/*
 * Binds an array of setting names, and an optional TypedArray of icons at the same indexes, to
 * recycled item_setting rows. For each position, getView first decides whether the row is the
 * switch row by comparing its name with the discussion_helper string. A switch row shows the
 * switch, checked from AgreementSettings; any other row shows the arrow. Taps on the switch reach
 * whatever listener was set through setOnSwitchItemClickListener.
 */
package com.selnotro.atwork.modules.common.adapter;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.component.WorkplusSwitchCompat;
import com.selnotro.atwork.infrastructure.shared.AgreementSettings;

/**
 * The rows of a settings list: each a name (the item is the name), an icon when icons are
 * given, and an arrow; the discussion helper row has a switch instead, showing the stored
 * state, whose taps go to the switch listener with the row's position.
 */
public class SettingItemAdapter extends BaseAdapter {

    public interface OnSwitchItemClickListener {
        void onClick(WorkplusSwitchCompat workplusSwitch, int position);
    }

    private final Context mContext;
    private final String[] mNames;
    private final TypedArray mIcons;
    private OnSwitchItemClickListener mOnSwitchItemClickListener;

    public SettingItemAdapter(Context context, String[] names, TypedArray icons) {
        mContext = context;
        mNames = names;
        mIcons = icons;
    }

    public void setOnSwitchItemClickListener(OnSwitchItemClickListener listener) {
        mOnSwitchItemClickListener = listener;
    }

    @Override
    public int getCount() {
        return mNames.length;
    }

    @Override
    public Object getItem(int position) {
        return mNames[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * The match is on exact text, so the switch appears only when the array entry equals the
     * resource string.
     */
    private boolean isSwitchItem(int position) {
        return mContext.getString(R.string.discussion_helper).equals(mNames[position]);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (null == convertView) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_setting, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.setting_item_name)).setText(mNames[position]);
        ImageView icon = convertView.findViewById(R.id.setting_item_icon);
        // Icons may be fewer than names, or absent. For example, three icons for five names leaves
        // rows 3 and 4 with the icon hidden rather than read out of range.
        if (null != mIcons && position < mIcons.length()) {
            icon.setImageDrawable(mIcons.getDrawable(position));
            icon.setVisibility(View.VISIBLE);
        } else {
            icon.setVisibility(View.GONE);
        }
        WorkplusSwitchCompat switchView = convertView.findViewById(R.id.setting_item_switch);
        View arrow = convertView.findViewById(R.id.setting_item_arrow);
        if (isSwitchItem(position)) {
            switchView.setVisibility(View.VISIBLE);
            arrow.setVisibility(View.GONE);
            // The checked state is read again on every bind, so notifyDataSetChanged refreshes it
            // after the stored value changes.
            switchView.setChecked(AgreementSettings.getInstance().isDiscussionHelperEnabled(mContext));
            switchView.setOnClickNotPerformToggle(() -> {
                // With no listener set, taps are ignored.
                if (null != mOnSwitchItemClickListener) {
                    mOnSwitchItemClickListener.onClick(switchView, position);
                }
            });
        } else {
            switchView.setVisibility(View.GONE);
            // A recycled view may come from the switch row, so its old tap handler is cleared
            // here. Otherwise a plain row could still call the listener with a stale position.
            switchView.setOnClickNotPerformToggle(null);
            arrow.setVisibility(View.VISIBLE);
        }
        return convertView;
    }
}
