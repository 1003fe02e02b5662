/*
 * Draws a progress ring: onDraw paints a full track in the unfinished color, then an arc in the
 * finished color sized by mProgress. The setters only store state and invalidate, so the next
 * onDraw shows the change.
 */
package com.selnotro.atwork.modules.bing.component.circleProgressBar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring that fills clockwise from the top with the progress (0..100).
 */
public class DonutProgress extends View {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private int mProgress;
    private int mFinishedStrokeColor = Color.BLUE;
    private int mUnfinishedStrokeColor = Color.LTGRAY;
    private float mStrokeWidth;

    public DonutProgress(Context context) {
        this(context, null);
    }

    public DonutProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The stroke is 4dp in pixels, e.g. 8px at density 2.
        mStrokeWidth = 4 * context.getResources().getDisplayMetrics().density;
        mPaint.setStyle(Paint.Style.STROKE);
    }

    public void setProgress(int progress) {
        // Clamped to 0..100, so 150 draws a full ring and -5 an empty one.
        mProgress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    public int getProgress() {
        return mProgress;
    }

    public void setFinishedStrokeColor(int color) {
        mFinishedStrokeColor = color;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float half = mStrokeWidth / 2;
        // Inset by half the stroke so the stroke stays inside the view; a non-square view gives an
        // oval.
        mRect.set(half, half, getWidth() - half, getHeight() - half);
        mPaint.setStrokeWidth(mStrokeWidth);
        mPaint.setColor(mUnfinishedStrokeColor);
        canvas.drawArc(mRect, 0, 360, false, mPaint);
        mPaint.setColor(mFinishedStrokeColor);
        // Starting at -90 degrees puts zero at the top; progress 25 sweeps 90 degrees clockwise.
        canvas.drawArc(mRect, -90, 360f * mProgress / 100, false, mPaint);
    }
}
