package com.selnotro.atwork.component.listview;

import android.widget.AbsListView;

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
        if (firstVisibleItem > mLastFirstVisible && mShown) {
            mShown = false;
            onHide();
        } else if (firstVisibleItem < mLastFirstVisible && !mShown) {
            mShown = true;
            onShow();
        }
        mLastFirstVisible = firstVisibleItem;
    }
}
