/*
 * Lists the gesture lock options and turns a row tap into the matching lock or input screen. The
 * row count and the switch state are read from AgreementSettings on every call rather than cached.
 * The screens for rows 0 and 1 are started from the hosting fragment, so request codes 0 and 1
 * come back to it.
 */
package com.selnotro.atwork.modules.gesturecode.adapter;

import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.shared.AgreementSettings;
import com.selnotro.atwork.modules.gesturecode.activity.GestureCodeInputActivity;
import com.selnotro.atwork.modules.gesturecode.activity.GestureCodeLockActivity;

/**
 * The gesture lock options: row 0 switches the lock (on: set a code, request 0; off: unlock first,
 * request 1); row 1, shown while the lock is on, changes the code after an unlock. The fragment
 * gets the results.
 */
public class GestureCodeAdapter extends BaseAdapter {

    /**
     * Starts the screens and gives the Context for reading the lock setting.
     */
    private final Fragment mFragment;
    private final String[] mItems;

    public GestureCodeAdapter(Fragment fragment, String[] items) {
        mFragment = fragment;
        mItems = items;
    }

    private boolean isLockEnabled() {
        return AgreementSettings.getInstance().isCodeLockEnabled(mFragment.getActivity());
    }

    @Override
    public int getCount() {
        // With the lock off only row 0 is counted, so the list never asks for row 1 or any later
        // row.
        return isLockEnabled() ? mItems.length : 1;
    }

    @Override
    public Object getItem(int position) {
        return mItems[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is rebound in full below, title, switch and click listener alike, so
        // nothing from its last position is left on it.
        View view = null != convertView ? convertView : LayoutInflater.from(parent.getContext()).inflate(R.layout.item_gesture_code_manager, parent, false);
        TextView title = view.findViewById(R.id.tv_gesture_item_title);
        CheckBox switchBox = view.findViewById(R.id.cb_gesture_item_switch);
        title.setText(mItems[position]);
        // Only row 0 shows the switch; on other rows it is hidden, but it is still set below.
        switchBox.setVisibility(0 == position ? View.VISIBLE : View.GONE);
        // The box only mirrors the stored setting; a tap on the row does not change it here, and
        // the box changes once the row is bound again.
        switchBox.setChecked(isLockEnabled());
        // The listener is set again on every bind, so a reused view reports its current position.
        view.setOnClickListener(v -> onItemClick(position));
        return view;
    }

    private void onItemClick(int position) {
        if (0 == position) {
            if (isLockEnabled()) {
                // The lock is on, so the user must unlock before it can be switched off; the
                // result comes back to the fragment as request 1.
                mFragment.startActivityForResult(GestureCodeLockActivity.getIntent(mFragment.getActivity(), null, 1), 1);
            } else {
                // The lock is off, so a new code is drawn first; the result comes back as request
                // 0.
                mFragment.startActivityForResult(GestureCodeInputActivity.getIntent(mFragment.getActivity(), 0), 0);
            }
        } else {
            // Row 1 is an unlock followed by the input screen; it is started without a request
            // code, so no result reaches the fragment.
            mFragment.startActivity(GestureCodeLockActivity.getIntent(mFragment.getActivity(), GestureCodeInputActivity.class, 0));
        }
    }
}
