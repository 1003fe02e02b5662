package com.selnotro.atwork.modules.image.component;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * The viewer's tap, double-tap, long-press and pan detector: Android's GestureDetector, whose
 * listener is also told when the finger goes up (onUp).
 */
public class ImageGestureDetector {

    private final GestureDetector mDetector;

    private final SimpleOnGestureListener mListener;

    public ImageGestureDetector(Context context, SimpleOnGestureListener listener) {
        mListener = listener;
        mDetector = new GestureDetector(context, listener);
        mDetector.setOnDoubleTapListener(listener);
    }

    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = mDetector.onTouchEvent(event);
        if (MotionEvent.ACTION_UP == event.getActionMasked()) {
            handled |= mListener.onUp(event);
        }
        return handled;
    }

    /** Every callback does nothing by default. */
    public static class SimpleOnGestureListener extends GestureDetector.SimpleOnGestureListener {

        /** The last finger went up. */
        public boolean onUp(MotionEvent e) {
            return false;
        }
    }
}
