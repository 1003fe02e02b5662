/*
 * Indicator used on Jelly Bean and later. attach inflates the same layout as LegacyIndicator into
 * the host and keeps its image view for setExpandedState.
 */
package com.selnotro.atwork.modules.discussionCategory.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import com.selnotro.atwork.R;

/**
 * TargetApi only tells lint which API level the calls in this class assume.
 * ExpandableItemIndicator creates this class only on Jelly Bean or later.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
class ModernIndicator extends ExpandableItemIndicator.Indicator {
    private AppCompatImageView iconView;

    @Override
    public void attach(Context context, AttributeSet attrs, int defStyleAttr, ExpandableItemIndicator self) {
        // With attachToRoot true, inflate returns the host, so the image view is looked up inside
        // the host.
        iconView = (AppCompatImageView) LayoutInflater.from(context)
                .inflate(R.layout.item_indicator_discussion_category, self, true)
                .findViewById(R.id.image_view);
    }

    @Override
    public void setExpandedState(boolean expanded, boolean animate) {
        // Whatever animate is, expanded true shows the open icon and false shows the close icon.
        if (animate) {
            int resId = expanded ? R.mipmap.icon_discussion_category_open : R.mipmap.icon_discussion_category_close;
            iconView.setImageResource(resId);
        } else {
            int resId = expanded ? R.mipmap.icon_discussion_category_open : R.mipmap.icon_discussion_category_close;
            iconView.setImageResource(resId);
        }
    }
}
