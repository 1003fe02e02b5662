/*
 * A Parcelable request for the media picker that reuses ChooseFilesRequest.FileLimit for the count
 * and adds two flags, each written as an int of 1 or 0.
 */
package com.selnotro.atwork.cordova.plugin.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A request to the media picker: how many images, whether several, and whether a web app's
 * plugin asked (it then gets compressed copies back).
 */
public class ChooseImagesRequest implements Parcelable {

    public ChooseFilesRequest.FileLimit mFileLimit;

    public boolean mMultiSelect = true;

    /**
     * False unless the caller sets it, including for requests built with the no-argument
     * constructor.
     */
    public boolean fromCordovaPlugin;

    public ChooseImagesRequest() {
    }

    /**
     * Reads in the order writeToParcel writes: limit, multi-select, then the plugin flag. A new
     * field has to go at the same place on both sides, or every later value is read from the wrong
     * slot.
     */
    protected ChooseImagesRequest(Parcel in) {
        mFileLimit = in.readParcelable(ChooseFilesRequest.FileLimit.class.getClassLoader());
        mMultiSelect = 1 == in.readInt();
        fromCordovaPlugin = 1 == in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(mFileLimit, flags);
        dest.writeInt(mMultiSelect ? 1 : 0);
        dest.writeInt(fromCordovaPlugin ? 1 : 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ChooseImagesRequest> CREATOR = new Creator<ChooseImagesRequest>() {
        @Override
        public ChooseImagesRequest createFromParcel(Parcel in) {
            return new ChooseImagesRequest(in);
        }

        @Override
        public ChooseImagesRequest[] newArray(int size) {
            return new ChooseImagesRequest[size];
        }
    };
}
