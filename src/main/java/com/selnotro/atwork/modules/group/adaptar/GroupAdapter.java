/*
 * Shows one row per discussion in the group chats list, holding only its name. The ArrayAdapter
 * keeps the discussions; getView inflates item_group itself and fills it.
 */
package com.selnotro.atwork.modules.group.adaptar;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.model.discussion.Discussion;

/**
 * Rows of the group chats list: the discussion's name.
 */
public class GroupAdapter extends ArrayAdapter<Discussion> {

    public GroupAdapter(Context context) {
        // The layout given to super is not used for building rows, since getView inflates them
        // itself.
        super(context, R.layout.item_group);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is used as is and only its name is set again.
        View view = null != convertView ? convertView : LayoutInflater.from(getContext()).inflate(R.layout.item_group, parent, false);
        ((TextView) view.findViewById(R.id.tv_group_name)).setText(getItem(position).mName);
        return view;
    }
}
