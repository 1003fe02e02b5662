package cn.jarlen.photoedit.operate;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the photo editor library's text layer (cn.jarlen.photoedit, not served; members
 * as the app calls them): texts placed over a bitmap; tapping one asks the listener to edit it.
 * j(x, y) places a new text, aV() tells whether any is placed, aQ() removes them, aR() marks the
 * selected one as being edited and aS() takes the typed text into it.
 */
public class MultiInputTextView extends View {

    private final List<TextObject> mTexts = new ArrayList<>();

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private Bitmap mBitmap;

    private int mColor = 0xFFFFFFFF;

    private boolean mMultiAdd;

    private TextObject mSelected;

    private TextObject mEditing;

    private OnEditTextListener mListener;

    public MultiInputTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBitmap(Bitmap bitmap) {
        mBitmap = bitmap;
        invalidate();
    }

    public void setMultiAdd(boolean multiAdd) {
        mMultiAdd = multiAdd;
    }

    public void setColor(int color) {
        mColor = color;
    }

    public void setOnEditTextListener(OnEditTextListener listener) {
        mListener = listener;
    }

    /** Places a new text at (x, y) and selects it. */
    public void j(int x, int y) {
        if (!mMultiAdd) {
            mTexts.clear();
        }
        mSelected = new TextObject("", x, y, mColor);
        mTexts.add(mSelected);
        invalidate();
    }

    public ImageObject getSelected() {
        return mSelected;
    }

    /** True when a text with words is placed. */
    public boolean aV() {
        for (TextObject text : mTexts) {
            if (null != text.getText() && !text.getText().isEmpty()) {
                return true;
            }
        }
        return false;
    }

    public void aQ() {
        mTexts.clear();
        mSelected = null;
        invalidate();
    }

    public void aR() {
        mEditing = mSelected;
    }

    public void aS() {
        if (null != mEditing && null != TextObject.sPendingText) {
            mEditing.setText(TextObject.sPendingText);
            TextObject.sPendingText = null;
        }
        invalidate();
    }

    /** The bitmap with the texts drawn on it. */
    public Bitmap getBitmapByView() {
        Bitmap result = mBitmap.copy(Bitmap.Config.ARGB_8888, true);
        drawTexts(new Canvas(result));
        return result;
    }

    private void drawTexts(Canvas canvas) {
        for (TextObject text : mTexts) {
            mPaint.setColor(text.getColor());
            mPaint.setTextSize(text.getTextSize());
            canvas.drawText(null == text.getText() ? "" : text.getText(), text.getX(), text.getY(), mPaint);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (null != mBitmap) {
            canvas.drawBitmap(mBitmap, 0, 0, null);
        }
        drawTexts(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (MotionEvent.ACTION_UP == event.getAction() && null != mSelected && null != mListener) {
            mListener.onEditText(mSelected);
        }
        return true;
    }

    /** A tap on a text: edit it. */
    public interface OnEditTextListener {
        void onEditText(TextObject object);
    }
}
