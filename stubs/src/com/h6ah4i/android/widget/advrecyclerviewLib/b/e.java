package com.h6ah4i.android.widget.advrecyclerviewLib.b;

/**
 * Stand-in for the drag-and-drop list library (advrecyclerviewLib, not served): the item animator of
 * the expandable list (see c).
 */
public class e extends c {
}
