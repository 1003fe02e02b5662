package com.selnotro.atwork.modules.image.component;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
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

    // The zoom the full-screen viewer drives (ScaleType MATRIX): the bitmap is fitted into the view
    // (base matrix, scale baseScale) and zoomed and panned on top of that (the user's matrix, scale
    // getScale(), kept between minZoom and mMaxZoom by the viewer).

    /** The bitmap shown (null for other drawables). */
    public final DisplayedBitmap bitmapDisplayed = new DisplayedBitmap();

    public float minZoom = 1f;

    public float mMaxZoom = MAX_SCALE;

    /** The scale that fits the bitmap into the view (below 1: the bitmap is larger than the view). */
    public float baseScale = 1f;

    private final Matrix mBaseMatrix = new Matrix();

    private final Matrix mSuppMatrix = new Matrix();

    private final Matrix mDisplayMatrix = new Matrix();

    public static class DisplayedBitmap {
        private Bitmap mBitmap;

        public Bitmap getBitmap() {
            return mBitmap;
        }
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        if (null == bitmapDisplayed) {
            // called from ImageView's constructor, before the fields are set
            return;
        }
        bitmapDisplayed.mBitmap = drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null;
        mSuppMatrix.reset();
        mScale = 1f;
        fitBitmap();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (changed) {
            fitBitmap();
        }
    }

    private void fitBitmap() {
        Drawable drawable = getDrawable();
        if (null == drawable || 0 == getWidth() || 0 == getHeight() || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            return;
        }
        float width = drawable.getIntrinsicWidth();
        float height = drawable.getIntrinsicHeight();
        baseScale = Math.min(getWidth() / width, getHeight() / height);
        mBaseMatrix.reset();
        mBaseMatrix.postScale(baseScale, baseScale);
        mBaseMatrix.postTranslate((getWidth() - width * baseScale) / 2f, (getHeight() - height * baseScale) / 2f);
        mScale = 1f;
        applyMatrix();
    }

    private void applyMatrix() {
        if (ScaleType.MATRIX == getScaleType()) {
            setImageMatrix(getImageViewMatrix());
        }
    }

    /** The fitted and zoomed matrix the bitmap is drawn with. */
    public Matrix getImageViewMatrix() {
        mDisplayMatrix.set(mBaseMatrix);
        mDisplayMatrix.postConcat(mSuppMatrix);
        return mDisplayMatrix;
    }

    /** The zoom over the fitted size (1: fitted). */
    public float getScale() {
        float[] values = new float[9];
        mSuppMatrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    /** Zooms to scale around (centerX, centerY) and keeps the bitmap in view. */
    public void zoomTo(float scale, float centerX, float centerY) {
        zoomToNoCenter(scale, centerX, centerY);
        center(true, true);
    }

    /** Zooms to scale around (centerX, centerY) as it is. */
    public void zoomToNoCenter(float scale, float centerX, float centerY) {
        float delta = scale / getScale();
        mSuppMatrix.postScale(delta, delta, centerX, centerY);
        applyMatrix();
    }

    public void zoomToScale(float scale) {
        zoomTo(scale, getWidth() / 2f, getHeight() / 2f);
    }

    public void zoomToPoint(float scale, float x, float y) {
        zoomTo(scale, x, y);
    }

    public void panBy(float dx, float dy) {
        mSuppMatrix.postTranslate(dx, dy);
        applyMatrix();
    }

    /** Moves the bitmap so it fills the view where it is larger and sits in the middle where it is smaller. */
    public void center(boolean horizontal, boolean vertical) {
        Bitmap bitmap = bitmapDisplayed.getBitmap();
        if (null == bitmap) {
            return;
        }
        RectF rect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        getImageViewMatrix().mapRect(rect);
        float dx = 0;
        float dy = 0;
        if (vertical) {
            if (rect.height() < getHeight()) {
                dy = (getHeight() - rect.height()) / 2f - rect.top;
            } else if (rect.top > 0) {
                dy = -rect.top;
            } else if (rect.bottom < getHeight()) {
                dy = getHeight() - rect.bottom;
            }
        }
        if (horizontal) {
            if (rect.width() < getWidth()) {
                dx = (getWidth() - rect.width()) / 2f - rect.left;
            } else if (rect.left > 0) {
                dx = -rect.left;
            } else if (rect.right < getWidth()) {
                dx = getWidth() - rect.right;
            }
        }
        panBy(dx, dy);
    }

    /** Shows the view at from times its size shrinking or growing to to times it (the bounce after a pinch past a limit). */
    public void animateScale(float from, float to, float centerX, float centerY) {
        setPivotX(centerX);
        setPivotY(centerY);
        ValueAnimator animator = ValueAnimator.ofFloat(from / to, 1f);
        animator.setDuration(200);
        animator.addUpdateListener(animation -> {
            float value = (float) animation.getAnimatedValue();
            setScaleX(value);
            setScaleY(value);
        });
        animator.start();
    }
}
