package com.selnotro.atwork.component.listview;

import android.widget.AbsListView;
import android.widget.ListView;

/**
 * Tells when a list is scrolled down (onHide: make room, e.g. hide a bar) or back up (onShow).
 */
public abstract class HideShowScrollListener implements AbsListView.OnScrollListener {

    private int mLastFirstVisible = 0;
    private boolean mShown = true;

    public abstract void onHide();

    public abstract void onShow();

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        int top = null == mListView || 0 == mListView.getChildCount() ? 0 : mListView.getChildAt(0).getTop();
        if (firstVisibleItem == mLastFirstVisible) {
            // within the same first row, a move past the threshold counts
            int moved = mLastTop - top;
            if (moved > mScrollThreshold && mShown) {
                mShown = false;
                onHide();
            } else if (-moved > mScrollThreshold && !mShown) {
                mShown = true;
                onShow();
            }
            if (Math.abs(moved) > mScrollThreshold) {
                mLastTop = top;
            }
            return;
        }
        mLastTop = top;
        if (firstVisibleItem > mLastFirstVisible && mShown) {
            mShown = false;
            onHide();
        } else if (firstVisibleItem < mLastFirstVisible && !mShown) {
            mShown = true;
            onShow();
        }
        mLastFirstVisible = firstVisibleItem;
    }

    private int mScrollThreshold = 0;

    private int mLastTop = 0;

    private ListView mListView;

    /** The list whose scrolling is watched (its first row's offset counts too). */
    public void attach(ListView listView) {
        mListView = listView;
    }

    /** How far (px) the first row must move before a hide/show; smaller moves are ignored. */
    public void setScrollThreshold(int threshold) {
        mScrollThreshold = threshold;
    }
}
