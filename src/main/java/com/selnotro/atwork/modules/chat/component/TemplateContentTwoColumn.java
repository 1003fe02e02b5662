/*
 * A content row of two text views: initViews lays out a left and a right view horizontally, and
 * setContent fills them in order from a group, aligning each, setting its text and passing it with
 * the data list to bindData.
 */
package com.selnotro.atwork.modules.chat.component;

import android.content.Context;
import android.widget.TextView;

import com.selnotro.atwork.infrastructure.newmessage.post.chat.TemplateMessage;

import java.util.List;

/**
 * A template card's content row of two pieces side by side (a label and its value).
 */
public class TemplateContentTwoColumn extends BaseTemplateContentView {

    private TextView mLeftView;

    private TextView mRightView;

    public TemplateContentTwoColumn(Context context) {
        super(context);
    }

    @Override
    public void initViews(Context context) {
        setOrientation(HORIZONTAL);
        mLeftView = new TextView(context);
        mRightView = new TextView(context);
        addView(mLeftView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        // Width 0 with weights 1 and 2 gives the left a third of the row and the right two thirds.
        addView(mRightView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 2));
    }

    public void setContent(List<TemplateMessage.TemplateContent> group, List<TemplateMessage.TemplateItem> dataList) {
        TextView[] views = {mLeftView, mRightView};
        // Stops at the smaller of two and the group's size: a group of one sets only the left
        // view.
        for (int i = 0; i < views.length && i < group.size(); i++) {
            setViewAlign(views[i], group.get(i).mAlign);
            views[i].setText(group.get(i).mContent);
            bindData(views[i], group.get(i).mContent, dataList);
        }
    }
}
