package com.takwolf.android.lock9;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for the takwolf lock9 pattern view (not served by any registry): a 3x3 grid of nodes
 * numbered 1..9. A drag over the nodes, or input(...), makes a pattern such as "1235"; with fewer
 * than 4 nodes the callback's kF is called, else onFinish.
 */
public class Lock9View extends View {

    public interface CallBack {
        void onFinish(String password);

        void kF(String errorPassword);
    }

    private static final int MIN_NODES = 4;

    private final List<Integer> mNodes = new ArrayList<>();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private CallBack mCallBack;
    private boolean mError;

    public Lock9View(Context context) {
        this(context, null);
    }

    public Lock9View(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setStrokeWidth(8);
    }

    public void setCallBack(CallBack callBack) {
        mCallBack = callBack;
    }

    public void setLineColor(int color) {
        mPaint.setColor(color);
    }

    /** Forgets the drawn pattern. */
    public void clear() {
        mNodes.clear();
        mError = false;
        invalidate();
    }

    /** Marks the drawn pattern as wrong (drawn in the error state until cleared). */
    public void aCr() {
        mError = true;
        invalidate();
    }

    /** Marks the drawn pattern as right and clears it. */
    public void aCq() {
        clear();
    }

    /** A finished pattern: the nodes (1..9) in the order they were crossed. */
    public void input(int... nodes) {
        mNodes.clear();
        for (int node : nodes) {
            if (node >= 1 && node <= 9 && !mNodes.contains(node)) {
                mNodes.add(node);
            }
        }
        finishPattern();
    }

    private void finishPattern() {
        StringBuilder pattern = new StringBuilder();
        for (int node : mNodes) {
            pattern.append(node);
        }
        if (null == mCallBack) {
            return;
        }
        if (mNodes.size() < MIN_NODES) {
            mCallBack.kF(pattern.toString());
        } else {
            mCallBack.onFinish(pattern.toString());
        }
    }

    private int nodeAt(float x, float y) {
        if (getWidth() <= 0 || getHeight() <= 0) {
            return -1;
        }
        int col = (int) (x * 3 / getWidth());
        int row = (int) (y * 3 / getHeight());
        if (col < 0 || col > 2 || row < 0 || row > 2) {
            return -1;
        }
        return row * 3 + col + 1;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mNodes.clear();
                mError = false;
                // fall through: the first node is the one touched
            case MotionEvent.ACTION_MOVE: {
                int node = nodeAt(event.getX(), event.getY());
                if (node > 0 && !mNodes.contains(node)) {
                    mNodes.add(node);
                    invalidate();
                }
                return true;
            }
            case MotionEvent.ACTION_UP:
                finishPattern();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cellW = getWidth() / 3f;
        float cellH = getHeight() / 3f;
        mPaint.setAlpha(mError ? 120 : 255);
        for (int i = 0; i < 9; i++) {
            canvas.drawCircle(cellW * (i % 3 + 0.5f), cellH * (i / 3 + 0.5f), Math.min(cellW, cellH) / 8, mPaint);
        }
        for (int i = 1; i < mNodes.size(); i++) {
            int a = mNodes.get(i - 1) - 1;
            int b = mNodes.get(i) - 1;
            canvas.drawLine(cellW * (a % 3 + 0.5f), cellH * (a / 3 + 0.5f), cellW * (b % 3 + 0.5f), cellH * (b / 3 + 0.5f), mPaint);
        }
    }
}
