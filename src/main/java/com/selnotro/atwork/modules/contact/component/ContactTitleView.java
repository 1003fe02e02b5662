/*
 * Section header for contact lists. It inflates component_contact_title into this LinearLayout and
 * keeps its root layout and title text. The code constructor inflates and then applies a string
 * resource id as the title. The XML constructor only inflates, leaving the title as the layout
 * defines it. getLlRoot hands the inner root layout to callers.
 */
package com.selnotro.atwork.modules.contact.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selnotro.atwork.R;

/**
 * ContactTitleView
 * <p>
 * 通讯录子Item标题控件
 */

public class ContactTitleView extends LinearLayout {

    private LinearLayout rootLayout;
    private TextView mTitleView;

    public ContactTitleView(Context context, int text) {
        super(context);
        // initView must run before setTitle, because setTitle writes to mTitleView, which is only
        // found during inflation.
        initView();
        setTitle(text);
    }

    public ContactTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.component_contact_title, this);
        rootLayout = (LinearLayout) view.findViewById(R.id.ll_root);
        mTitleView = (TextView) view.findViewById(R.id.contact_title);
    }

    public LinearLayout getLlRoot() {
        return rootLayout;
    }

    private void setTitle(int text) {
        // A value of -1 means no title: the text is cleared and set to GONE so it takes no space.
        // Any other value is looked up as a string resource id, and an unknown id makes getString
        // throw.
        if (-1 == text) {
            mTitleView.setText("");
            mTitleView.setVisibility(GONE);
        } else {
            mTitleView.setText(getResources().getString(text));
            mTitleView.setVisibility(VISIBLE);
        }
    }

}
