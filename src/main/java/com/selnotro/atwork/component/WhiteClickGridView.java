/*
 * A GridView that checks, when a touch is lifted, whether the point falls on any item. If it falls
 * on none and a listener is set, the grid still handles the event and the listener's answer
 * becomes the return value.
 */
package com.selnotro.atwork.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.GridView;

/**
 * A GridView that reports a touch landing on no item (its white space) to the invalid-position
 * listener.
 */
public class WhiteClickGridView extends GridView {

    private OnTouchInvalidPositionListener mTouchInvalidPositionListener;

    public WhiteClickGridView(Context context) {
        super(context);
    }

    public WhiteClickGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnTouchInvalidPositionListener(OnTouchInvalidPositionListener listener) {
        mTouchInvalidPositionListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (null != mTouchInvalidPositionListener && MotionEvent.ACTION_UP == ev.getActionMasked()) {
            // pointToPosition gives INVALID_POSITION for gaps between cells and for space below
            // the last row.
            int motionPosition = pointToPosition((int) ev.getX(), (int) ev.getY());
            if (INVALID_POSITION == motionPosition) {
                // The grid still sees the up event, so its own touch handling finishes as usual.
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
