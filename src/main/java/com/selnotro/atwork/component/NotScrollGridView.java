package com.selnotro.atwork.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.GridView;

/**
 * A GridView as tall as all its rows (for use inside a scrolling parent). A touch that lands on no
 * item is reported to the invalid-position listener.
 */
public class NotScrollGridView extends GridView {

    private OnTouchInvalidPositionListener mTouchInvalidPositionListener;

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

    public void setOnTouchInvalidPositionListener(OnTouchInvalidPositionListener listener) {
        mTouchInvalidPositionListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (null != mTouchInvalidPositionListener && MotionEvent.ACTION_UP == ev.getActionMasked()) {
            int motionPosition = pointToPosition((int) ev.getX(), (int) ev.getY());
            if (INVALID_POSITION == motionPosition) {
                super.onTouchEvent(ev);
                return mTouchInvalidPositionListener.onTouchInvalidPosition(motionPosition);
            }
        }
        return super.onTouchEvent(ev);
    }

    public interface OnTouchInvalidPositionListener {
        /** Returns whether the touch was consumed. */
        boolean onTouchInvalidPosition(int motionPosition);
    }
}
