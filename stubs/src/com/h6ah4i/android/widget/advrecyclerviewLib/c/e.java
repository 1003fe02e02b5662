package com.h6ah4i.android.widget.advrecyclerviewLib.c;

/**
 * Stand-in for the drag-and-drop list library (advrecyclerviewLib, not served): the drag state of a
 * row. Every bind counts as an update (the plain list redraws rows whole).
 */
public class e {

    public boolean isUpdated() {
        return true;
    }
}
