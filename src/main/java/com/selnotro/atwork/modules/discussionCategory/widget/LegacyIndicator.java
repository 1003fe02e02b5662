/*
 * Indicator used below Jelly Bean. It inflates the shared indicator layout into the host and swaps
 * between the open and close icons.
 */
package com.selnotro.atwork.modules.discussionCategory.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import com.selnotro.atwork.R;

class LegacyIndicator extends ExpandableItemIndicator.Indicator {
    private AppCompatImageView iconView;

    @Override
    public void attach(Context context, AttributeSet attrs, int defStyleAttr, ExpandableItemIndicator self) {
        // Inflating with attachToRoot true returns the host itself, so findViewById searches the
        // host for the newly added image view.
        iconView = (AppCompatImageView) LayoutInflater.from(context)
                .inflate(R.layout.item_indicator_discussion_category, self, true)
                .findViewById(R.id.image_view);
    }

    @Override
    public void setExpandedState(boolean expanded, boolean animate) {
        // Only expanded matters here: true selects the open icon, false the close icon.
        int resId = expanded ? R.mipmap.icon_discussion_category_open : R.mipmap.icon_discussion_category_close;
        iconView.setImageResource(resId);
    }
}
