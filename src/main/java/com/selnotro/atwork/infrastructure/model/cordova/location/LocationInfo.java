package com.selnotro.atwork.infrastructure.model.cordova.location;

/** A location result handed to a page. */
public class LocationInfo {

    public double mLatitude;

    public double mLongitude;

    public String mAddress;
}
