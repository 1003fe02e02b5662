package com.h6ah4i.android.widget.advrecyclerviewLib.b;

import android.support.v7.widget.DefaultItemAnimator;

/**
 * Stand-in for the drag-and-drop list library (advrecyclerviewLib, not served): its item animator.
 * Plain: changes show at once.
 */
public abstract class c extends DefaultItemAnimator {

    protected c() {
        setAddDuration(0);
        setRemoveDuration(0);
        setMoveDuration(0);
        setChangeDuration(0);
    }
}
