package com.selnotro.atwork.component.seekbar.sliding;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.selnotro.atwork.component.seekbar.BaseSeekBar;

/**
 * A step bar whose thumb follows the finger: on each move and on lifting, the step under the
 * finger goes to the listener (as both thumbs' index) when it differs from the thumbs'.
 */
public class SlidingSeekBar extends BaseSeekBar {

    public SlidingSeekBar(Context context) {
        super(context);
    }

    public SlidingSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                int index = indexAt(event.getX());
                if ((index != mLeftIndex || index != mRightIndex) && null != mListener) {
                    mListener.onIndexChange(this, index, index);
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
