package com.selnotro.atwork.modules.app.component;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

/**
 * A Scroller whose scroll durations are multiplied by a factor (1 = the pager's own speed).
 */
public class SpeedScroller extends Scroller {

    private double mScrollFactor = 1;

    public SpeedScroller(Context context, Interpolator interpolator) {
        super(context, interpolator);
    }

    public void setScrollDurationFactor(double scrollFactor) {
        mScrollFactor = scrollFactor;
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        super.startScroll(startX, startY, dx, dy, (int) (duration * mScrollFactor));
    }
}
