/*
 * Receives the outcome of a CacheStore permission request.
 */
package com.selnotro.atwork.infrastructure.permission;

public interface PermissionCallback {

    void onGranted();

    void onDenied(String permission);
}
