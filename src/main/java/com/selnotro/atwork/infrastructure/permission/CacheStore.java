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
}
