/*
 * On each layout pass, places every item in rows starting from the top-left padding corner. It
 * wraps to a new row when an item would cross the right padding edge, and each row is as tall as
 * its tallest item.
 */
package com.selnotro.atwork.component.recyclerview.layoutManager;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays the items out left to right, starting a new row when the next one does not fit.
 */
public class FlowLayoutManager extends RecyclerView.LayoutManager {

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        detachAndScrapAttachedViews(recycler);
        int width = getWidth() - getPaddingRight();
        int left = getPaddingLeft();
        int top = getPaddingTop();
        int rowHeight = 0;
        for (int i = 0; i < getItemCount(); i++) {
            View view = recycler.getViewForPosition(i);
            addView(view);
            measureChildWithMargins(view, 0, 0);
            int w = getDecoratedMeasuredWidth(view);
            int h = getDecoratedMeasuredHeight(view);
            // The left > paddingLeft test never moves a row's first item down, so an item wider
            // than the row sits alone on its own row. With a width of 300, zero padding and items
            // 120 wide, the third item would start at 240 and end at 360, so it moves to x 0 on
            // the next row.
            if (left + w > width && left > getPaddingLeft()) {
                left = getPaddingLeft();
                top += rowHeight;
                rowHeight = 0;
            }
            layoutDecorated(view, left, top, left + w, top + h);
            left += w;
            rowHeight = Math.max(rowHeight, h);
        }
    }
}
