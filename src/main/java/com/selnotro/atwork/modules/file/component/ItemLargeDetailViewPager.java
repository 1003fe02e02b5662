package com.selnotro.atwork.modules.file.component;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * Pages through items shown large; its listener learns, with each newly selected page, which page
 * was selected before, and hears of scrolling only while the pages move (a drag or its settling),
 * not when the pager merely positions them (as on its first layout).
 */
public class ItemLargeDetailViewPager extends ViewPager {

    private int mSelectedPosition;

    private int mScrollState = SCROLL_STATE_IDLE;

    public ItemLargeDetailViewPager(Context context) {
        this(context, null);
    }

    public ItemLargeDetailViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnPageChangeListener(OnItemPageChangeListener listener) {
        mSelectedPosition = getCurrentItem();
        addOnPageChangeListener(new OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (SCROLL_STATE_IDLE != mScrollState) {
                    listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
                }
            }

            @Override
            public void onPageSelected(int position) {
                int before = mSelectedPosition;
                mSelectedPosition = position;
                listener.onPageSelected(position, before);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                mScrollState = state;
                listener.onPageScrollStateChanged(state);
            }
        });
    }

    public interface OnItemPageChangeListener {
        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        /** itemPosition: the page selected until now. */
        void onPageSelected(int position, int itemPosition);

        void onPageScrollStateChanged(int state);
    }
}
