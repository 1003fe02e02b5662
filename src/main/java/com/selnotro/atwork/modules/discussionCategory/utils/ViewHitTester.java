/*
 * Tests whether a point lies inside a view's on-screen bounds, shifted by the view's current
 * translation.
 */
package com.selnotro.atwork.modules.discussionCategory.utils;

import android.view.View;

public class ViewHitTester {
    public static boolean contains(View v, int x, int y) {
        // Translation is rounded by adding 0.5 and truncating toward zero: 2.6 becomes 3, while
        // -2.6 gives -2.1, which truncates to -2.
        final int tx = (int) (v.getTranslationX() + 0.5f);
        final int ty = (int) (v.getTranslationY() + 0.5f);
        final int left = v.getLeft() + tx;
        final int right = v.getRight() + tx;
        final int top = v.getTop() + ty;
        final int bottom = v.getBottom() + ty;

        // All four edges are inclusive, so a point exactly on the right or bottom edge counts as
        // inside. x and y must be in the parent's coordinates, like getLeft and getTop.
        return (x >= left) && (x <= right) && (y >= top) && (y <= bottom);
    }
}
