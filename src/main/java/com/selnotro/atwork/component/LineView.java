package com.selnotro.atwork.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * A progress line whose width an animator drives through setLayoutWidth; resetProgress gives it
 * back the width the layout gave it.
 */
public class LineView extends View {

    private int mLayoutWidth = Integer.MIN_VALUE;

    public LineView(Context context) {
        super(context);
    }

    public LineView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The line's width in px (the "layoutWidth" property of an ObjectAnimator). */
    public void setLayoutWidth(int width) {
        ViewGroup.LayoutParams params = getLayoutParams();
        if (Integer.MIN_VALUE == mLayoutWidth) {
            mLayoutWidth = params.width;
        }
        params.width = width;
        setLayoutParams(params);
    }

    public void resetProgress() {
        if (Integer.MIN_VALUE != mLayoutWidth) {
            setLayoutWidth(mLayoutWidth);
        }
    }
}
