/*
 * A content row of one text view: initViews adds it at full width, and setContent aligns it, sets
 * the raw content text and passes that text with the data list to bindData.
 */
package com.selnotro.atwork.modules.chat.component;

import android.content.Context;
import android.widget.TextView;

import com.selnotro.atwork.infrastructure.newmessage.post.chat.TemplateMessage;

import java.util.List;

/**
 * A template card's content row of one piece, full width.
 */
public class TemplateContentSingle extends BaseTemplateContentView {

    private TextView mTextView;

    public TemplateContentSingle(Context context) {
        super(context);
    }

    @Override
    public void initViews(Context context) {
        mTextView = new TextView(context);
        addView(mTextView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setContent(TemplateMessage.TemplateContent content, List<TemplateMessage.TemplateItem> dataList) {
        setViewAlign(mTextView, content.mAlign);
        mTextView.setText(content.mContent);
        bindData(mTextView, content.mContent, dataList);
    }
}
