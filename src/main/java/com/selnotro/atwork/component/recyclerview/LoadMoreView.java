package com.selnotro.atwork.component.recyclerview;

/**
 * The row under a paged list: "loading", "tap to retry" or "no more", each a view of its layout.
 */
public abstract class LoadMoreView {

    public abstract int getLayoutId();

    public abstract int getLoadingViewId();

    public abstract int getLoadFailViewId();

    public abstract int getLoadEndViewId();
}
