/*
 * Each stroke is a path paired with the colour set when it began, kept in parallel lists that bd()
 * and clearPath() shrink together; touches after ACTION_DOWN extend the newest path, and
 * getGraffitiBitmap() draws all strokes on a mutable bitmap copy.
 */
package cn.jarlen.photoedit.scrawl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the photo editor library's doodle layer (cn.jarlen.photoedit, not served; members
 * as the app calls them): finger strokes in the chosen colour over a bitmap. bd() takes the last
 * stroke back and aV() tells whether any stroke is drawn.
 */
public class GraffitiView extends View {

    private final List<Path> mPaths = new ArrayList<>();

    private final List<Integer> mColors = new ArrayList<>();

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private Bitmap mBitmap;

    private int mColor = 0xFFFF0000;

    private Path mCurrent;

    public GraffitiView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(8);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setBitmap(Bitmap bitmap) {
        mBitmap = bitmap;
        invalidate();
    }

    public void setColor(int color) {
        mColor = color;
    }

    public void bd() {
        if (!mPaths.isEmpty()) {
            mPaths.remove(mPaths.size() - 1);
            mColors.remove(mColors.size() - 1);
            invalidate();
        }
    }

    public boolean aV() {
        return !mPaths.isEmpty();
    }

    public void clearPath() {
        mPaths.clear();
        mColors.clear();
        invalidate();
    }

    /** The bitmap with the strokes drawn on it. */
    public Bitmap getGraffitiBitmap() {
        Bitmap result = mBitmap.copy(Bitmap.Config.ARGB_8888, true);
        drawPaths(new Canvas(result));
        return result;
    }

    private void drawPaths(Canvas canvas) {
        for (int i = 0; i < mPaths.size(); i++) {
            mPaint.setColor(mColors.get(i));
            canvas.drawPath(mPaths.get(i), mPaint);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (null != mBitmap) {
            canvas.drawBitmap(mBitmap, 0, 0, null);
        }
        drawPaths(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (MotionEvent.ACTION_DOWN == event.getAction()) {
            mCurrent = new Path();
            mCurrent.moveTo(event.getX(), event.getY());
            mPaths.add(mCurrent);
            mColors.add(mColor);
        } else if (null != mCurrent) {
            mCurrent.lineTo(event.getX(), event.getY());
        }
        invalidate();
        return true;
    }
}
