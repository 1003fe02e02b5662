/*
 * A vertical section header inflated from component_title_item; setTitle fills its text and
 * hideDivider removes the line under it.
 */
package com.selnotro.atwork.component;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selnotro.atwork.R;

/**
 * A section title row of a list, with a divider under it.
 */
public class TitleItemView extends LinearLayout {

    private final TextView mTitleView;
    private final View mDivider;

    public TitleItemView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.component_title_item, this);
        mTitleView = findViewById(R.id.title_item_text);
        mDivider = findViewById(R.id.title_item_divider);
    }

    public void setTitle(String title) {
        mTitleView.setText(title);
    }

    public void hideDivider() {
        // GONE rather than INVISIBLE also frees the divider's height.
        mDivider.setVisibility(GONE);
    }
}
