package com.selnotro.atwork.component;

import android.content.Context;
import android.support.v7.widget.SwitchCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A switch that, once given an OnClickNotPerformToggleListener, no longer flips itself when
 * tapped or dragged: the tap goes to the listener, which flips it (toggle/setChecked) when the
 * change is taken.
 */
public class WorkplusSwitchCompat extends SwitchCompat {

    public interface OnClickNotPerformToggleListener {
        void onClick();
    }

    private OnClickNotPerformToggleListener mOnClickNotPerformToggle;

    public WorkplusSwitchCompat(Context context) {
        super(context);
    }

    public WorkplusSwitchCompat(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WorkplusSwitchCompat(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnClickNotPerformToggle(OnClickNotPerformToggleListener listener) {
        mOnClickNotPerformToggle = listener;
    }

    @Override
    public boolean performClick() {
        if (null == mOnClickNotPerformToggle) {
            return super.performClick();
        }
        mOnClickNotPerformToggle.onClick();
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (null == mOnClickNotPerformToggle) {
            return super.onTouchEvent(event);
        }
        if (MotionEvent.ACTION_UP == event.getActionMasked() && isEnabled() && isClickable()) {
            performClick();
        }
        return true;
    }
}
