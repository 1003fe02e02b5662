package com.selnotro.atwork.component.viewPager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * A pager as tall as its current page: each page is tagged TAG + its position, and
 * measureCurrentView makes the pager take that page's height.
 */
public class EmployeeViewPager extends ViewPager {

    public static final String TAG = "employee_page_";

    private View mCurrentView;

    public EmployeeViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void measureCurrentView(View currentView) {
        mCurrentView = currentView;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (null != mCurrentView) {
            mCurrentView.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            int height = mCurrentView.getMeasuredHeight();
            if (height > 0) {
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
