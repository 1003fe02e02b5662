/*
 * Shows the fixed "@ all members" row, built from item_at_all_members.
 */
package com.selnotro.atwork.modules.group.component;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.selnotro.atwork.R;

/**
 * The "@ all members" row above the member list.
 */
public class AtAllGroupMembersView extends LinearLayout {

    public AtAllGroupMembersView(Context context) {
        super(context);
        // With this view as the root, the layout's views are attached into this LinearLayout
        // itself.
        LayoutInflater.from(context).inflate(R.layout.item_at_all_members, this);
    }
}
