package com.fsck.k9.activity.setup;

import android.content.Context;

/**
 * Stand-in for the screen-size helper of the K-9 mail fork (not served by any registry):
 * dy = screen width, dz = screen height, in pixels.
 */
public class a_2 {

    public static int dy(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int dz(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
