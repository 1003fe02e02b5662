/*
 * A fixed-size on/off switch view. State changes are posted to an internal Handler: what 1 jumps
 * the thumb to its end, and what 0 runs one animation step and re-posts itself until the thumb
 * arrives. moveThumbTo moves the thumb, swaps its drawables and sets their bounds, and keeps the
 * view unclickable until an end is reached. isOpen picks the direction: open ends at switchWidth -
 * thumbWidth, closed ends at 0.
 */
package com.selnotro.atwork.modules.setting.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewConfiguration;

import com.selnotro.atwork.R;
import com.selnotro.theme.manager.ThemeColors;

public class SwitchButton extends View {

	private boolean isOpen = false;
	private Drawable thumbDrawable, onBackground, offBackground, disabledOverlay;
	private PaintFlagsDrawFilter drawFilter;
	private int switchWidth, switchHeight, thumbWidth;
	private int animationInterval = 20;
	/**
	 * Doubled before each animation step; setButtonStatusWithAnim resets it to 1.5 so every
	 * animation starts from the same value.
	 */
	private float animationSpeed = 0.1f;

	public SwitchButton(Context context) {
		super(context);
		init(context);
	}

	public SwitchButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public SwitchButton(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

	@SuppressWarnings("deprecation")
	private void init(Context context) {
		// onMeasure reports switchWidth by switchHeight whatever the parent allows, and the thumb
		// is a thumbWidth square.
		switchWidth = context.getResources().getDimensionPixelSize(R.dimen.dp_51);
		switchHeight = context.getResources().getDimensionPixelSize(R.dimen.dp_31);
		thumbWidth = context.getResources().getDimensionPixelSize(R.dimen.dp_31);

		onBackground = context.getResources().getDrawable(R.drawable.round_rect_blue);
		onBackground.setBounds(0, 0, switchWidth, switchHeight);
		offBackground = context.getResources().getDrawable(R.drawable.round_rect_gray);
		disabledOverlay = context.getResources().getDrawable(R.drawable.round_rect_withe_alpha);
		disabledOverlay.setBounds(0, 0, switchWidth, switchHeight);

		thumbDrawable = getContext().getResources().getDrawable(R.mipmap.icon_switch_btn_unpressed);
		thumbDrawable.setCallback(this);

		offBackground.setBounds(0, 0, switchWidth, switchHeight);
		thumbDrawable.setBounds(0, 0, thumbWidth, thumbWidth);
		drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

		ViewConfiguration configuration = ViewConfiguration.get(context);
		int touchSlop = configuration.getScaledTouchSlop();
		mTouchSlopSquare = touchSlop * touchSlop;
		mMinimumFlingVelocity = configuration.getScaledMinimumFlingVelocity();

		applyThemeColor();
	}


	public int getDefaultColor(){
		return ThemeColors.getColor("c13");
	}

	/**
	 * Recolors only onBackground, casting to whichever of the three drawable types the resource
	 * produced; any other type keeps its resource color.
	 */
	public void applyThemeColor(){
		if(this.onBackground instanceof ShapeDrawable){
			((ShapeDrawable) this.onBackground).getPaint().setColor(getDefaultColor());
		}
		else if(this.onBackground instanceof GradientDrawable){
			((GradientDrawable) this.onBackground).setColor(getDefaultColor());
		} else if(this.onBackground instanceof ColorDrawable){
			((ColorDrawable) this.onBackground).setColor(getDefaultColor());
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(switchWidth, switchHeight);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.save();
		canvas.setDrawFilter(drawFilter);

		// Order matters: the themed background fills the switch, and the cover then hides it from
		// the thumb's left edge rightward, so only the part left of the thumb shows the theme
		// color. The thumb and the disabled overlay go on top.
		onBackground.draw(canvas);
		offBackground.draw(canvas);

		thumbDrawable.draw(canvas);

		if (!isEnabled()) {
			disabledOverlay.draw(canvas);
		}

		canvas.restore();
	}

	private int mTouchSlopSquare;
	private int mMinimumFlingVelocity;

    // Moves the thumb; returns true once it has reached its end position
    private boolean moveThumbTo(float position) {
        // Clicking is restored only by the branches that clamp the thumb to an end.
        setClickable(false);
        boolean finished = false;
        // Opening moves right and ends at or past switchWidth - thumbWidth; closing moves left and
        // ends at or below 0; both directions clamp to their end.
        if (isOpen) {
            if (position < switchWidth - thumbWidth) {
                thumbDrawable = getContext().getResources().getDrawable(R.mipmap.icon_switch_btn_unpressed);
            } else {
                position = switchWidth - thumbWidth;
                thumbDrawable = getContext().getResources().getDrawable(R.mipmap.icon_switch_btn_unpressed);
                offBackground = getContext().getResources().getDrawable(R.drawable.round_rect_blue);
                setClickable(true);
                finished = true;
            }
        } else {
            if (position > 0) {
                thumbDrawable = getContext().getResources().getDrawable(R.mipmap.icon_switch_btn_unpressed);
                offBackground = getContext().getResources().getDrawable(R.drawable.round_rect_gray);
            } else {
                position = 0;
                thumbDrawable = getContext().getResources().getDrawable(R.mipmap.icon_switch_btn_unpressed);
                offBackground = getContext().getResources().getDrawable(R.drawable.round_rect_gray);
                setClickable(true);
                finished = true;
            }
        }

        // The cover starts at the thumb's left edge; positions are truncated to int.
        offBackground.setBounds((int) position, 0, switchWidth, switchHeight);
        thumbDrawable.setBounds((int) position, 0, (int) position + thumbWidth, thumbWidth);

        ViewCompat.postInvalidateOnAnimation(this);
        if (finished) {
            // Drops any queued step once the end is reached.
            handler.removeMessages(0);
        }
        return finished;
    }

    @Override
    protected void drawableStateChanged() {
        Drawable thumbDrawable = this.thumbDrawable;
        if (thumbDrawable != null && thumbDrawable.isStateful()) {
            int[] state = getDrawableState();
            thumbDrawable.setState(state);
        }
        super.drawableStateChanged();
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        // Lets the thumb, registered as callback in init, invalidate this view.
        return who == thumbDrawable || super.verifyDrawable(who);
    }

	public void setButtonStatusWithAnim(boolean isOpen){
		// A call with the current state does nothing.
		if(this.isOpen != isOpen){
			this.isOpen = isOpen;
			// The first step doubles this to 3, giving 0.09 px; each later step quadruples the
			// distance: 0.36, 1.44, 5.76, 23.04, 92.16. With 40 px of travel, the sixth step,
			// about 120 ms in, is clamped to the end.
			animationSpeed = 1.5f;
			handler.sendEmptyMessageDelayed(0, animationInterval);
		}
	}
	/**
	 * The move happens when the handler runs the message, not inside this call.
	 */
	public void setButtonStatus(boolean isOpen) {
		if(isOpen){
			setOpen();
		} else {
			setClose();
		}
	}

	public void setOpen() {
		isOpen = true;
		handler.sendEmptyMessage(1);
	}

	public void setClose() {
		isOpen = false;
		handler.sendEmptyMessage(1);
	}

	// 0: one animation step, 1: jump straight to the end position
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// For closing, the same distance is taken from the open end, so both directions
				// grow alike.
				animationSpeed+=animationSpeed;
				float position = 0.01f * animationSpeed * animationSpeed;
				boolean finished;
				if (isOpen) {
					finished = moveThumbTo(position);
				} else {
					finished = moveThumbTo(switchWidth - position - thumbWidth);
				}
				if (!finished) {
					handler.sendEmptyMessageDelayed(0, animationInterval);
				}
				break;
			case 1:
				if (isOpen) {
					moveThumbTo(switchWidth - thumbWidth);
				} else {
					moveThumbTo(0);
				}
				break;
			}
		}
	};
}
