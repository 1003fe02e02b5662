package com.h6ah4i.android.widget.advrecyclerviewLib.expandable;

/**
 * Stand-in for the drag-and-drop list library (advrecyclerviewLib, not served): a row that keeps the
 * expand state flags the list gives it (see e).
 */
public interface f {

    int Nt();

    void eG(int expandStateFlags);
}
