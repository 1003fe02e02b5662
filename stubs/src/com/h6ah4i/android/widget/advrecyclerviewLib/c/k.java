package com.h6ah4i.android.widget.advrecyclerviewLib.c;

/**
 * Stand-in for the drag-and-drop list library (advrecyclerviewLib, not served): the range of rows an
 * item may be dragged within. The adapters return null (no limit).
 */
public class k {
}
