/*
 * Callback for a location result; the annotation declares the LocationInfo is never null.
 */
package com.selnotro.atwork.infrastructure.plugin.map.location;

import android.support.annotation.NonNull;

import com.selnotro.atwork.infrastructure.model.cordova.location.LocationInfo;

public interface LocationListener {

    void onResult(@NonNull LocationInfo locationInfo);
}
