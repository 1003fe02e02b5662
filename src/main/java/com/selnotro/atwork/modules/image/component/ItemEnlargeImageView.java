package com.selnotro.atwork.modules.image.component;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An image that can be pinched to zoom (after setScaleGesture) and tells a listener about a
 * single tap.
 */
public class ItemEnlargeImageView extends ImageView {

    private static final float MAX_SCALE = 4f;

    private ScaleGestureDetector mScaleDetector;
    private final GestureDetector mTapDetector;
    private OnTagListener mOnTagListener;
    private float mScale = 1f;

    public ItemEnlargeImageView(Context context) {
        this(context, null);
    }

    public ItemEnlargeImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTapDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return null != mOnTagListener && mOnTagListener.onTag();
            }
        });
    }

    /** Lets two fingers zoom the image between its fitted size and four times that. */
    public void setScaleGesture() {
        setScaleType(ScaleType.MATRIX);
        mScaleDetector = new ScaleGestureDetector(getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float scale = Math.max(1f, Math.min(MAX_SCALE, mScale * detector.getScaleFactor()));
                Matrix matrix = new Matrix(getImageMatrix());
                matrix.postScale(scale / mScale, scale / mScale, detector.getFocusX(), detector.getFocusY());
                mScale = scale;
                setImageMatrix(matrix);
                return true;
            }
        });
    }

    public void setOnTagListener(OnTagListener listener) {
        mOnTagListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = mTapDetector.onTouchEvent(event);
        if (null != mScaleDetector) {
            handled |= mScaleDetector.onTouchEvent(event);
        }
        return handled || super.onTouchEvent(event) || null != mOnTagListener;
    }

    /** A single tap on the image; true when handled. */
    public interface OnTagListener {
        boolean onTag();
    }
}
