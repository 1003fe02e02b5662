/*
 * Checks Android runtime permissions, requests them, and routes the system's answer back to the
 * caller's callback. Each request that still needs asking gets a request code, and that code maps
 * to its callback in mPending. The screen must pass its onRequestPermissionsResult here; that call
 * removes the entry and reports either a grant or the first denied permission. When every
 * permission is already granted, the callback runs at once and nothing is stored. clear drops the
 * waiting callbacks, so answers that arrive later are ignored.
 */
package com.selnotro.atwork.infrastructure.permission;

import java.util.Map;
import java.util.HashMap;
import android.support.v4.app.Fragment;
import android.support.v4.app.ActivityCompat;
import android.app.Activity;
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

    /**
     * Maps each request code to the callback awaiting its answer; every access synchronizes on the
     * map itself.
     */
    private final Map<Integer, PermissionCallback> mPending = new HashMap<>();

    private int mNextRequestCode = 1;

    /** Granted permissions answer at once; the others are asked for and answered in onRequestPermissionsResult. */
    public void requestPermissions(Activity activity, String[] permissions, PermissionCallback callback) {
        if (allGranted(activity, permissions)) {
            callback.onGranted();
            return;
        }
        ActivityCompat.requestPermissions(activity, permissions, nextRequestCode(callback));
    }

    public void requestPermissions(Fragment fragment, String[] permissions, PermissionCallback callback) {
        if (allGranted(fragment.getActivity(), permissions)) {
            callback.onGranted();
            return;
        }
        fragment.requestPermissions(permissions, nextRequestCode(callback));
    }

    /** Called by the screen with the system's answer. */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        PermissionCallback callback;
        synchronized (mPending) {
            callback = mPending.remove(requestCode);
        }
        if (null == callback) {
            return;
        }
        // With empty arrays, neither method is called, even though the callback has already been
        // removed.
        if (0 == permissions.length || 0 == grantResults.length) {
            return;
        }
        for (int i = 0; i < permissions.length; i++) {
            // A grant array shorter than the permission list counts as a denial, and only the
            // first denied permission is reported.
            if (i >= grantResults.length || grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                callback.onDenied(permissions[i]);
                return;
            }
        }
        callback.onGranted();
    }

    private int nextRequestCode(PermissionCallback callback) {
        synchronized (mPending) {
            // Masking with 0xff keeps codes in 0..255; for example, the 256th call yields 256 &
            // 0xff = 0, and the 257th yields 1, which replaces any callback still waiting under
            // code 1.
            int requestCode = mNextRequestCode++ & 0xff;
            mPending.put(requestCode, callback);
            return requestCode;
        }
    }

    private boolean allGranted(Context context, String[] permissions) {
        for (String permission : permissions) {
            if (!hasPermission(context, permission)) {
                return false;
            }
        }
        return true;
    }

    /** Drops the permission requests still waiting for an answer (the screen went away). */
    public void clear() {
        synchronized (mPending) {
            mPending.clear();
        }
    }
}
