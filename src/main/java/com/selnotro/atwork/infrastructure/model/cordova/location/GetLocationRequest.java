package com.selnotro.atwork.infrastructure.model.cordova.location;

/**
 * A page's request for the device's location.
 */
public class GetLocationRequest {

    /** The location modes AMapLocationHelper.startLocation takes. */
    public interface LocationType {
        /** Keep the mode set so far. */
        int DEFAULT = -1;
    }
}
