/*
 * Carries a bing's source between Android components as a Parcelable: the constructor reads the
 * three fields in the same order writeToParcel writes them, and CREATOR rebuilds instances from a
 * Parcel.
 */
package com.selnotro.atwork.infrastructure.model.bing;

import android.os.Parcel;
import android.os.Parcelable;

import com.selnotro.atwork.infrastructure.model.SourceType;

/**
 * Where a new bing is composed from: a user (the bing list) or a discussion, with its id and
 * domain.
 */
public class BingSourceInfo implements Parcelable {

    /**
     * Must stay non-null, because writeToParcel writes its name() and the Parcel constructor turns
     * that string back into a constant with valueOf.
     */
    public SourceType mSourceType = SourceType.USER;

    public String mId;

    public String mDomainId;

    public BingSourceInfo() {
    }

    protected BingSourceInfo(Parcel in) {
        mSourceType = SourceType.valueOf(in.readString());
        mId = in.readString();
        mDomainId = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here must match the Parcel constructor: type name, then id, then domain.
        dest.writeString(mSourceType.name());
        dest.writeString(mId);
        dest.writeString(mDomainId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<BingSourceInfo> CREATOR = new Creator<BingSourceInfo>() {
        @Override
        public BingSourceInfo createFromParcel(Parcel in) {
            return new BingSourceInfo(in);
        }

        @Override
        public BingSourceInfo[] newArray(int size) {
            return new BingSourceInfo[size];
        }
    };
}
