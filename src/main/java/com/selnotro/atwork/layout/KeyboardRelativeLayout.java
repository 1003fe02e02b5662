/*
 * Reports the soft keyboard by watching its own height. onSizeChanged compares the old and new
 * height at an unchanged width and calls whichever listeners are set. A shrink of more than a
 * quarter of the old height reports SHOW, with the shrink as the keyboard height. Growth of more
 * than a quarter of the new height reports HIDE. Detection depends on the layout actually being
 * resized when the keyboard appears.
 */
package com.selnotro.atwork.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * A RelativeLayout that tells when the soft keyboard shows or hides, judged by its own height
 * shrinking or growing by more than a quarter, and how tall the keyboard is.
 */
public class KeyboardRelativeLayout extends RelativeLayout {

    public static final int KEYBOARD_STATE_SHOW = -3;
    public static final int KEYBOARD_STATE_HIDE = -2;

    public interface OnKeyboardChangeListener {
        void onKeyboardStateChange(int state);
    }

    public interface OnKeyBoardHeightListener {
        void onKeyboardHeight(int height);
    }

    private OnKeyboardChangeListener mKeyboardChangeListener;
    private OnKeyBoardHeightListener mKeyBoardHeightListener;

    public KeyboardRelativeLayout(Context context) {
        super(context);
    }

    public KeyboardRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnKeyboardChangeListener(OnKeyboardChangeListener listener) {
        mKeyboardChangeListener = listener;
    }

    public void setOnKeyBoardHeightListener(OnKeyBoardHeightListener listener) {
        mKeyBoardHeightListener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The first layout (old height 0) and width changes such as rotation are not treated as
        // keyboard events.
        if (0 == oldh || w != oldw) {
            return;
        }
        int diff = oldh - h;
        // For example, 1600 to 900 gives diff 700, which is more than 400, so SHOW with height
        // 700; 900 back to 1600 gives -diff 700, which is more than 1600/4 = 400, so HIDE.
        if (diff > oldh / 4) {
            if (null != mKeyBoardHeightListener) {
                mKeyBoardHeightListener.onKeyboardHeight(diff);
            }
            if (null != mKeyboardChangeListener) {
                mKeyboardChangeListener.onKeyboardStateChange(KEYBOARD_STATE_SHOW);
            }
        } else if (-diff > h / 4 && null != mKeyboardChangeListener) {
            mKeyboardChangeListener.onKeyboardStateChange(KEYBOARD_STATE_HIDE);
        }
    }
}
