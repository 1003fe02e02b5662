package com.h6ah4i.android.widget.advrecyclerviewLib.f;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewParent;

/**
 * Stand-in for the drag-and-drop list library (advrecyclerviewLib, not served): view helpers.
 */
public class f {

    /** The list row (the list's direct child) the view is in, or null. */
    public static View bz(View view) {
        View current = view;
        while (null != current) {
            ViewParent parent = current.getParent();
            if (parent instanceof RecyclerView) {
                return current;
            }
            current = parent instanceof View ? (View) parent : null;
        }
        return null;
    }
}
