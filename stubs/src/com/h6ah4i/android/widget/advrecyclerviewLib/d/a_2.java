package com.h6ah4i.android.widget.advrecyclerviewLib.d;

/**
 * Stand-in for the drag-and-drop list library (advrecyclerviewLib, not served): the swipe state of a
 * row. The plain list has no swiping, so it never changes.
 */
public class a_2 {

    public boolean isUpdated() {
        return false;
    }
}
