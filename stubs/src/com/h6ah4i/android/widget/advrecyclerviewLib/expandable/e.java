package com.h6ah4i.android.widget.advrecyclerviewLib.expandable;

/**
 * Stand-in for the drag-and-drop list library (advrecyclerviewLib, not served): the expand state of a
 * row, as flags.
 */
public class e {

    public static final int IS_GROUP = 1;
    public static final int IS_CHILD = 2;
    public static final int IS_EXPANDED = 4;
    public static final int HAS_EXPANDED_STATE_CHANGED = 8;
    public static final int IS_UPDATED = 0x80000000;

    private int mFlags;

    public int getFlags() {
        return mFlags;
    }

    public void setFlags(int flags) {
        mFlags = flags;
    }

    public boolean isUpdated() {
        return 0 != (mFlags & IS_UPDATED);
    }

    public boolean isExpanded() {
        return 0 != (mFlags & IS_EXPANDED);
    }

    /** The group was expanded or collapsed since the row was last bound. */
    public boolean avN() {
        return 0 != (mFlags & HAS_EXPANDED_STATE_CHANGED);
    }
}
