package com.selnotro.atwork.modules.common.component;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.app.model.LightNoticeData;

/**
 * An app's badge: a red circle with the number, or an empty red dot.
 */
public class LightNoticeItemView extends TextView {

    public LightNoticeItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        GradientDrawable background = new GradientDrawable();
        background.setShape(GradientDrawable.OVAL);
        background.setColor(getResources().getColor(R.color.light_notice_red));
        setBackground(background);
        setTextColor(Color.WHITE);
        setGravity(Gravity.CENTER);
        setTextSize(10);
    }

    public void setNoticeData(LightNoticeData noticeData) {
        setText(noticeData.isNum() ? noticeData.tip.num : "");
    }

    // me tab rows

    /** Shows the notice (after a clear). */
    public void showLightNotice(LightNoticeData noticeData) {
        setVisibility(VISIBLE);
        setNoticeData(noticeData);
    }

    /** Hides the notice. */
    public void clearLightNotice() {
        setVisibility(GONE);
    }

    /** Back to no notice: hidden and empty, until the next showLightNotice. */
    public void resetLightNotice() {
        setText("");
        setVisibility(GONE);
    }
}
