/*
 * Wraps Android's ScaleGestureDetector and turns its callbacks into OnScaleGestureListener calls.
 * Each call passes this wrapper, and each scale step also passes the pinch focus point; touch
 * events come in through onTouchEvent.
 */
package com.selnotro.atwork.modules.image.component;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * The viewer's pinch detector: Android's ScaleGestureDetector, whose listener gets the focus
 * point with each scale step.
 */
public class ImageScaleGestureDetector {

    private final ScaleGestureDetector mDetector;

    public ImageScaleGestureDetector(Context context, OnScaleGestureListener listener) {
        mDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.OnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Listeners get this wrapper rather than the Android detector, so they read
                // getScaleFactor and isInProgress here.
                return listener.onScale(ImageScaleGestureDetector.this, detector.getFocusX(), detector.getFocusY());
            }

            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                return listener.onScaleBegin(ImageScaleGestureDetector.this);
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector detector) {
                listener.onScaleEnd(ImageScaleGestureDetector.this);
            }
        });
    }

    public boolean onTouchEvent(MotionEvent event) {
        return mDetector.onTouchEvent(event);
    }

    /** The scale from the previous step to this one. */
    public float getScaleFactor() {
        // The current finger span over the previous one: fingers moving from 200 to 220 pixels
        // apart give 1.1.
        return mDetector.getScaleFactor();
    }

    public boolean isInProgress() {
        return mDetector.isInProgress();
    }

    public interface OnScaleGestureListener {
        boolean onScale(ImageScaleGestureDetector detector, float focusX, float focusY);

        boolean onScaleBegin(ImageScaleGestureDetector detector);

        void onScaleEnd(ImageScaleGestureDetector detector);
    }

    /**
     * Accepts every pinch (onScaleBegin returns true) but handles no step. An override of onScale
     * returns true once it has used a step, since a false return makes Android keep measuring from
     * the old span.
     */
    public static class SimpleOnScaleGestureListener implements OnScaleGestureListener {

        @Override
        public boolean onScale(ImageScaleGestureDetector detector, float focusX, float focusY) {
            return false;
        }

        @Override
        public boolean onScaleBegin(ImageScaleGestureDetector detector) {
            return true;
        }

        @Override
        public void onScaleEnd(ImageScaleGestureDetector detector) {
        }
    }
}
