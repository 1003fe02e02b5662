/*
 * Draws a horizontal line of mTickCount evenly spaced ticks between the paddings, plus two filled
 * circles on the ticks at mLeftIndex and mRightIndex. xOf maps an index to a pixel position, and
 * indexAt maps a pixel position back to the nearest index for subclasses that handle touches.
 * setThumbIndices refuses out-of-range indices, and the listener is only stored here for
 * subclasses to call.
 */
package com.selnotro.atwork.component.seekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A bar of evenly spaced steps (ticks) with a left and a right thumb, each on a step; the
 * listener hears the thumbs' step indices when they change.
 */
public class BaseSeekBar extends View {

    public interface OnRangeBarChangeListener {
        void onIndexChange(BaseSeekBar bar, int leftThumbIndex, int rightThumbIndex);
    }

    protected int mTickCount = 6;
    protected int mLeftIndex = 0;
    protected int mRightIndex = 0;
    protected OnRangeBarChangeListener mListener;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public BaseSeekBar(Context context) {
        super(context);
    }

    public BaseSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnRangeBarChangeListener(OnRangeBarChangeListener listener) {
        mListener = listener;
    }

    public void setTickCount(int tickCount) {
        mTickCount = tickCount;
        invalidate();
    }

    /** Places the thumbs; indices outside 0..tickCount-1 are refused. */
    public void setThumbIndices(int leftIndex, int rightIndex) {
        if (!isValidIndex(leftIndex) || !isValidIndex(rightIndex)) {
            return;
        }
        mLeftIndex = leftIndex;
        mRightIndex = rightIndex;
        invalidate();
    }

    public int getLeftIndex() {
        return mLeftIndex;
    }

    public int getRightIndex() {
        return mRightIndex;
    }

    protected boolean isValidIndex(int index) {
        return 0 <= index && index < mTickCount;
    }

    /** The step nearest to x (in the view's coordinates). */
    protected int indexAt(float x) {
        float usable = getWidth() - getPaddingLeft() - getPaddingRight();
        // Returns 0 when the view has no usable width yet or has fewer than two ticks, cases where
        // the step would be zero or the division would be by zero.
        if (usable <= 0 || mTickCount < 2) {
            return 0;
        }
        // Rounds to the nearest tick, then clamps to 0..tickCount-1. With 500 px usable, zero
        // padding and 6 ticks the step is 100 px, so x = 260 gives 2.6 and index 3, while x = -30
        // clamps to 0.
        int index = Math.round((x - getPaddingLeft()) / (usable / (mTickCount - 1)));
        return Math.max(0, Math.min(mTickCount - 1, index));
    }

    protected float xOf(int index) {
        float usable = getWidth() - getPaddingLeft() - getPaddingRight();
        // Inverse of indexAt: in the same example, index 3 maps to paddingLeft + 300.
        return getPaddingLeft() + (mTickCount < 2 ? 0 : usable * index / (mTickCount - 1));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float y = getHeight() / 2f;
        mPaint.setColor(Color.GRAY);
        mPaint.setStrokeWidth(3);
        canvas.drawLine(xOf(0), y, xOf(mTickCount - 1), y, mPaint);
        for (int i = 0; i < mTickCount; i++) {
            canvas.drawLine(xOf(i), y - 10, xOf(i), y + 10, mPaint);
        }
        mPaint.setColor(Color.rgb(0x1a, 0x98, 0xff));
        // Both thumbs have a 20 px radius and share one color; the left one is drawn first, so the
        // right one covers it when both sit on the same tick.
        canvas.drawCircle(xOf(mLeftIndex), y, 20, mPaint);
        canvas.drawCircle(xOf(mRightIndex), y, 20, mPaint);
    }
}
