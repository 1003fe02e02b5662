package com.selnotro.atwork.infrastructure.permission;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;

import java.util.HashMap;
import java.util.Map;

/**
 * Runtime permission requests: granted ones answer at once; the others are asked for and answered
 * when the screen passes the result to onRequestPermissionsResult.
 */
public class CacheStore {

    private static final CacheStore sInstance = new CacheStore();

    private final Map<Integer, PermissionCallback> mPending = new HashMap<>();

    private int mNextRequestCode = 1;

    public static CacheStore getInstance() {
        return sInstance;
    }

    public void requestPermissions(Activity activity, String[] permissions, PermissionCallback callback) {
        String missing = firstMissing(activity, permissions);
        if (null == missing) {
            callback.onGranted();
            return;
        }
        int requestCode = nextRequestCode(callback);
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }

    public void requestPermissions(Fragment fragment, String[] permissions, PermissionCallback callback) {
        String missing = firstMissing(fragment.getActivity(), permissions);
        if (null == missing) {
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
        for (int i = 0; i < permissions.length; i++) {
            if (i >= grantResults.length || grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                callback.onDenied(permissions[i]);
                return;
            }
        }
        callback.onGranted();
    }

    private int nextRequestCode(PermissionCallback callback) {
        synchronized (mPending) {
            int requestCode = mNextRequestCode++ & 0xff;
            mPending.put(requestCode, callback);
            return requestCode;
        }
    }

    private static String firstMissing(Activity activity, String[] permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                return permission;
            }
        }
        return null;
    }
}
