/*
 * A view showing one picked contact as an avatar with a name. bind hands both views and the item
 * to ContactAvatarHelper, which fills them in.
 */
package com.selnotro.atwork.modules.group.component;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.model.ShowListItem;
import com.selnotro.atwork.modules.contact.helper.ContactAvatarHelper;

/**
 * One picked member in the row of picked heads; tapping it takes the pick back.
 */
public class SelectContactHeadItemView extends LinearLayout {

    /** Takes a pick back. */
    public interface RemoveContactListener {
        void onRemove(ShowListItem item);
    }

    /**
     * Filled by bind together with mNameView.
     */
    private final ImageView mAvatarView;
    private final TextView mNameView;

    public SelectContactHeadItemView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.component_select_contact_head_item, this);
        mAvatarView = findViewById(R.id.select_head_avatar);
        mNameView = findViewById(R.id.select_head_name);
    }

    /**
     * Can be called again to show another item in the same view.
     */
    public void bind(ShowListItem item) {
        ContactAvatarHelper.loadItemAvatar(mAvatarView, mNameView, item, true, false);
    }
}
