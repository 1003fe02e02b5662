package com.h6ah4i.android.widget.advrecyclerviewLib.f;

import android.support.v7.widget.RecyclerView;

/**
 * Stand-in for the drag-and-drop list library (advrecyclerviewLib, not served): wrapper helpers.
 */
public class h {

    /** Releases every wrapper in the chain, outermost first. */
    public static void c(RecyclerView.Adapter adapter) {
        RecyclerView.Adapter current = adapter;
        while (current instanceof WrapperAdapter) {
            RecyclerView.Adapter wrapped = ((WrapperAdapter) current).getWrapped();
            ((WrapperAdapter) current).release();
            current = wrapped;
        }
    }
}
