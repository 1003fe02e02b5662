/*
 * Runs a ViewPager that pages on its own: a private Handler posts message 0, and each delivery
 * calls scrollToNext and queues the next one after interval milliseconds, so one pending message
 * drives the loop until stopAutoScroll removes it. At construction the pager's private scroller is
 * swapped by reflection for a SpeedScroller whose duration factor can be set. Touch handling
 * pauses auto-scroll from a press to its release and, by slideBorderMode, jumps to the other end
 * or hands the drag to the parent when the user swipes past the first or last page.
 */
package com.selnotro.atwork.modules.app.component;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.Interpolator;

import java.lang.reflect.Field;

/**
 * 自动翻页并且无限循环的ViewPager
 *
 */
public class AutoScrollViewPager extends ViewPager {

    /**
     * ScrollHandler uses the no-argument Handler constructor, so it binds to the Looper of the
     * thread that builds the view.
     */
    private Handler handler;

    private long interval = 1500L;

    /**
     * 0 scrolls backward and any other value forward; getDirection maps it to 0 or 1.
     */
    private int direction = 1;
    private boolean cycle = true;
    private boolean stopScrollWhenTouch = true;
    private int slideBorderMode = 0;
    private boolean borderAnimation = true;
    private boolean autoScrolling = false;
    /**
     * Set only when a press paused a running auto-scroll, so that just the matching release
     * restarts it.
     */
    private boolean resumeAfterTouch = false;
    private float touchX = 0;
    /**
     * X at ACTION_DOWN, compared with the current X to tell which way the finger moves.
     */
    private float downX = 0;
    /**
     * Stays null if the reflection in initScroller fails.
     */
    private SpeedScroller scroller = null;


    public AutoScrollViewPager(Context paramContext) {
        super(paramContext);
        init();
    }

    public AutoScrollViewPager(Context paramContext, AttributeSet paramAttributeSet) {
        super(paramContext, paramAttributeSet);
        init();
    }


    private void init() {
        handler = new ScrollHandler();
        initScroller();
    }

    /**
     * 开始自动翻页
     *
     */
    public void startAutoScroll() {
        autoScrolling = true;
        // The first page change comes a full interval after the start.
        scheduleNext(interval);
    }

    /**
     * 终止自动翻页
     *
     */
    public void stopAutoScroll() {
        autoScrolling = false;
        handler.removeMessages(0);
    }

    @Override
    public void setAdapter(PagerAdapter paramPagerAdapter) {
        super.setAdapter(paramPagerAdapter);
    }


    // 设置翻页时间间隔的倍数
    public void setScrollDurationFactor(double paramDouble) {
        scroller.setScrollDurationFactor(paramDouble);
    }



    /**
     * Removing first keeps at most one tick pending, so repeated starts don't make paging faster.
     */
    private void scheduleNext(long delay) {
        handler.removeMessages(0);
        handler.sendEmptyMessageDelayed(0, delay);
    }

    private void initScroller() {
        try {
            // Both private field names must exist on ViewPager; if a lookup fails the exception is
            // printed and the stock scroller stays.
            Field mScroller = ViewPager.class.getDeclaredField("mScroller");
            mScroller.setAccessible(true);
            Field sInterpolator = ViewPager.class.getDeclaredField("sInterpolator");
            sInterpolator.setAccessible(true);

            scroller = new SpeedScroller(getContext(), (Interpolator) sInterpolator.get(null));
            mScroller.set(this, scroller);
        } catch (Exception localException) {
            localException.printStackTrace();
        }
    }

    public void scrollToNext() {
        PagerAdapter adapter = getAdapter();
        int currentItem = getCurrentItem();
        int max;
        if (adapter == null) {
            return;
        } else {
            max = adapter.getCount();
        }

        // With zero or one page nothing moves, but the handler keeps rescheduling.
        if (max <= 1) {
            return;
        }

        if (direction == 0) {
            currentItem--;
        } else {
            currentItem++;
        }

        // Wraps only when cycle is set: with 3 pages, forward from page 2 gives 3 and wraps to 0,
        // backward from 0 gives -1 and wraps to 2, both using borderAnimation. With cycle off the
        // pager stays on the end page.
        if (currentItem < 0) {
            if (cycle) {
                this.setCurrentItem(max - 1, borderAnimation);
            }
        } else if (currentItem == max) {
            if (cycle) {
                    this.setCurrentItem(0, borderAnimation);
            }
        } else {
            this.setCurrentItem(currentItem, true);
        }
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A press during auto-scroll pauses it; the release resumes it only if that press did the
        // pausing.
        if (stopScrollWhenTouch) {
            if ((event.getAction() == MotionEvent.ACTION_DOWN) && autoScrolling) {
                resumeAfterTouch = true;
                stopAutoScroll();
            } else if (event.getAction() == MotionEvent.ACTION_UP && resumeAfterTouch) {
                resumeAfterTouch = false;
                startAutoScroll();
            }
        }

        if (slideBorderMode == 2 || slideBorderMode == 1) {
            touchX = event.getX();
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                downX = touchX;
            }

            int currentItem = getCurrentItem();
            PagerAdapter adapter = getAdapter();

            int pageCount = adapter == null ? 0 : adapter.getCount();
            // Swiping right on the first page or left on the last. Mode 1 jumps to the mirrored
            // page pageCount - current - 1: with 4 pages, page 0 goes to 3 and page 3 goes to 0.
            if ((currentItem == 0 && downX <= touchX)
                    || (currentItem == pageCount - 1 && downX >= touchX)) {
                if (slideBorderMode == 2) {
                    // Mode 2 lets the parent intercept, so an outer scrolling view can take over
                    // the drag.
                    getParent().requestDisallowInterceptTouchEvent(false);
                } else {
                    if (pageCount > 1) {
                        this.setCurrentItem(pageCount - currentItem - 1,
                                borderAnimation);
                    }
                    getParent().requestDisallowInterceptTouchEvent(true);
                }

                return super.onTouchEvent(event);
            }
        }
        // Otherwise the parent is told not to intercept, so the pager keeps the drag.
        getParent().requestDisallowInterceptTouchEvent(true);
        return super.onTouchEvent(event);
    }

    /**
     * 获取自动滚动间隔
     */
    public long getInterval() {
        return interval;
    }

    /**
     *
     * 设置自动滚动时间间隔（默认1.5秒）
     */
    public void setInterval(long interval) {
        this.interval = interval;
    }

    /**
     * 获取滚动方向
     */
    public int getDirection() {
        return (direction == 0 ? 0 : 1);
    }

    /**
     * 设置自动滚动方向（默认向右）
     */
    public void setDirection(int direction) {
        this.direction = direction;
    }

    /**
     * 设置是否可以无限循环滑动(默认是)
     */
    public void setCycle(boolean cycle) {
        this.cycle = cycle;
    }

    /**
     * 当页面被手指点击时候是否停止自动翻页（默认会停止）
     */
    public void setStopScrollWhenTouch(boolean stopScrollWhenTouch) {
        this.stopScrollWhenTouch = stopScrollWhenTouch;
    }

    public int getSlideBorderMode() {
        return slideBorderMode;
    }

    /**
     * 设置如何处理第一页右滑或者最后一页向左滑动的情景，默认会锁定，并且不拦截事件
     *                              1 不会锁定滑动，但是会处理左右滑动事件，反向跳至前面或者后面
     *                              2 直接释放滑动事件，
     *                              0 什么也不做.
     */
    public void setSlideBorderMode(int slideBorderMode) {
        this.slideBorderMode = slideBorderMode;
    }

    /**
     * 设置第一页面换至后面，或者最后一页滑动至第一页的时候是否显示切换动画
     */
    public void setBorderAnimation(boolean animation) {
        borderAnimation = animation;
    }


    private class ScrollHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                scrollToNext();
                scheduleNext(interval);
            }
        }
    }
}
