package com.selnotro.atwork.component;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A GridView as tall as all its rows (for use inside a scrolling parent). A touch that lands on no
 * item is reported to the invalid-position listener (WhiteClickGridView).
 */
public class NotScrollGridView extends WhiteClickGridView {

    public NotScrollGridView(Context context) {
        super(context);
    }

    public NotScrollGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
