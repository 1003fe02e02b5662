/*
 * Draws a vertical letter index and turns finger position into letter selections. onDraw computes
 * sectionHeight and topOffset and draws each letter, highlighting selectedIndex.
 * dispatchTouchEvent reuses those two values to map the touch Y to an index, notifies the
 * listener, and moves an optional tip text view next to the letter. Touch mapping therefore
 * depends on a previous draw having set the section sizes.
 */
package com.selnotro.atwork.modules.contact.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.utils.DensityUtil;

public class SimpleModeSideBar extends View {

	private String[] letters = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R",
			"S", "T", "U", "V", "W", "X", "Y", "Z", "#"};

	/**
	 * The letters actually drawn; setLetters can replace the default A–Z plus "#" set.
	 */
	private String[] displayLetters = letters;

	private int sectionHeight;
	private int topOffset;

	private OnTouchingLetterChangedListener listener;

	private Paint paint = new Paint();
	private TextView tipTextView;
	private int selectedIndex = -1;

	public SimpleModeSideBar(Context context) {
		super(context);
	}

	public SimpleModeSideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		setLetters(letters);

	}

	public SimpleModeSideBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setTextView(TextView textView) {
		tipTextView = textView;
	}

    public void setLetters(String[] letters) {
	    this.displayLetters = letters;
	    invalidate();
    }

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		int sideBarHeight = getHeight();
		int width = getWidth();

		// The height is always split into 27 sections whatever the letter count, so fewer letters
		// keep the same spacing. Example: height 540 gives 20 px per letter; with all 27 letters
		// topOffset is 0.
		sectionHeight = sideBarHeight / 27;// 每一个字母的高度

		// Centres the letter block vertically; with 10 letters in 540 px the block is 200 px, so
		// topOffset is 170.
		topOffset = (sideBarHeight - sectionHeight * displayLetters.length) / 2;

		for (int i = 0; i < displayLetters.length; i++) {
			paint.setColor(getResources().getColor(R.color.common_text_color));
			paint.setAntiAlias(true);
			paint.setTextSize(DensityUtil.spToPx(getContext(), 11));

			if (i == selectedIndex) {
				paint.setColor(getResources().getColor(R.color.common_blue_bg));
				paint.setFakeBoldText(true);
			}
			float xPos = width / 2 - paint.measureText(displayLetters[i]) / 2;
			// Y is the baseline at the bottom of slot i, which is why one extra sectionHeight is
			// added.
			float yPos = sectionHeight * i + sectionHeight + topOffset;
			canvas.drawText(displayLetters[i], xPos, yPos, paint);
			// Clears the selected letter's colour and bold so the next letter starts from plain
			// settings, which the loop sets again.
			paint.reset();
		}

	}

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        final int action = event.getAction();
        final float y = event.getY();
        final int oldSelectedIndex = selectedIndex;
        final OnTouchingLetterChangedListener listener = this.listener;
        final int sectionTotalHeight = sectionHeight * displayLetters.length;
        // Gives the touched slot. Example: y 105, topOffset 0, sectionHeight 20 with 27 letters
        // gives (105/540)*27 = 5, "F".
        final int c = (int) ((y - topOffset) / sectionTotalHeight * displayLetters.length);

        switch (action) {
            case MotionEvent.ACTION_UP:
                // Releasing the finger clears the selection and hides the tip.
                setBackgroundDrawable(new ColorDrawable(0x00000000));
                selectedIndex = -1;
                invalidate();
                if (tipTextView != null) {
                    tipTextView.setVisibility(INVISIBLE);
                }
                break;

            default:
                setBackgroundResource(R.color.transparent);
                // Acts only when the finger enters a different slot, so moving inside one letter
                // does not repeat callbacks; out-of-range indexes are ignored.
                if (oldSelectedIndex != c) {
                    if (c >= 0 && c >= 0 && c < displayLetters.length) {
                        if (listener != null) {
                            listener.onTouchingLetterChanged(displayLetters[c]);
                        }
                        if (tipTextView != null) {
                            tipTextView.setText(displayLetters[c]);
                            // Places the tip level with the selected letter's baseline, shifted
                            // down 80dp, up by the tip's own height, and up 1dp more.
                            tipTextView.setTranslationY(sectionHeight * c + sectionHeight + topOffset + DensityUtil.dip2px(getContext(), 80) - tipTextView.getHeight() - DensityUtil.dip2px(AtworkApplication.baseContext, 1));
                            tipTextView.setVisibility(VISIBLE);
                        }

                        selectedIndex = c;
                        invalidate();
                    }
                }
                break;
        }
        // Consumes every event so the whole gesture stays with the bar.
        return true;
    }

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener onTouchingLetterChangedListener) {
		this.listener = onTouchingLetterChangedListener;
	}

	public interface OnTouchingLetterChangedListener {

        void onTouchingLetterChanged(String letter);
    }

}
