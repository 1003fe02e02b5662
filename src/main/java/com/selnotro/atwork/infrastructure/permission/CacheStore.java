package com.selnotro.atwork.infrastructure.permission;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

/**
 * Runtime permissions.
 */
public class CacheStore {

    private static final CacheStore sInstance = new CacheStore();

    public static CacheStore getInstance() {
        return sInstance;
    }

    public boolean hasPermission(Context context, String permission) {
        return PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission(context, permission);
    }

    /** Drops the permission requests still waiting for an answer (the screen went away). */
    public void clear() {
        // wt-3: with wt-16's pending map this is mPending.clear(); this copy keeps none.
    }
}
