/*
 * An icon with a dot laid over it, both inflated from component_unread_image_view into this
 * RelativeLayout. setIcon changes the image and setUnread shows or hides the dot.
 */
package com.selnotro.atwork.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.selnotro.atwork.R;

/**
 * An icon with a red dot in its corner for something unread.
 */
public class UnreadImageView extends RelativeLayout {

    private final ImageView mIconView;
    private final ImageView mDotView;

    public UnreadImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.component_unread_image_view, this);
        mIconView = findViewById(R.id.unread_image_icon);
        mDotView = findViewById(R.id.unread_image_dot);
    }

    public void setIcon(int resId) {
        mIconView.setImageResource(resId);
    }

    public void setUnread(boolean unread) {
        // GONE when read, so the hidden dot takes no space and gets no touches.
        mDotView.setVisibility(unread ? VISIBLE : GONE);
    }
}
