/*
 * A FrameLayout that shows an expand/collapse icon by delegating to one of two Indicator
 * strategies chosen at construction. Each constructor calls initIndicator. It picks
 * ModernIndicator on Jelly Bean or later and LegacyIndicator otherwise, then lets that strategy
 * inflate its child into this layout. setExpandedState afterwards forwards to that same strategy.
 */
package com.selnotro.atwork.modules.discussionCategory.widget;

import android.content.Context;
import android.os.Build;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.widget.FrameLayout;

public class ExpandableItemIndicator extends FrameLayout {
    private Indicator indicatorImpl;

    public ExpandableItemIndicator(Context context) {
        super(context);
        initIndicator(context, null, 0);
    }

    public ExpandableItemIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        initIndicator(context, attrs, 0);
    }

    public ExpandableItemIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initIndicator(context, attrs, defStyleAttr);
    }

    /**
     * Strategy contract: attach is called once, from initIndicator, before any setExpandedState
     * call, and it must create the view that setExpandedState updates.
     */
    abstract static class Indicator {
        public abstract void attach(Context context, AttributeSet attrs, int defStyleAttr, ExpandableItemIndicator self);

        public abstract void setExpandedState(boolean expanded, boolean animate);
    }

    /**
     * Called from the constructors, so an override runs before the subclass's own field
     * initializers. The context and attributes are passed through for such overrides.
     */
    protected boolean useModernIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }

    protected void initIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        if (useModernIndicator(context, attrs, defStyleAttr)) {
            indicatorImpl = new ModernIndicator();
        } else {
            indicatorImpl = new LegacyIndicator();
        }

        indicatorImpl.attach(context, attrs, defStyleAttr, this);
    }

    @Override
    protected void dispatchSaveInstanceState(SparseArray<Parcelable> container) {
        // Saves only this view's own state, not its children's. The inflated image views share one
        // id across every indicator, so they never store state under that id.
        super.dispatchFreezeSelfOnly(container);
    }

    @Override
    protected void dispatchRestoreInstanceState(SparseArray<Parcelable> container) {
        // Restores only this view's own state, matching the save above.
        super.dispatchThawSelfOnly(container);
    }

    public void setExpandedState(boolean expanded, boolean animate) {
        // Safe to call only after initIndicator has set indicatorImpl, which every constructor
        // does.
        indicatorImpl.setExpandedState(expanded, animate);
    }
}
