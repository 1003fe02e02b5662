/*
 * Carries a source chat's type, id, domain and name between Android components as a Parcelable;
 * newInstance fills all four fields at once.
 */
package com.selnotro.atwork.infrastructure.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The chat a screen was opened from: its kind, id, domain and name.
 */
public class SourceInfo implements Parcelable {

    public SourceType mSourceType;

    public String mSourceId;

    public String mDomainId;

    public String mName;

    public static SourceInfo newInstance(SourceType type, String sourceId, String domainId, String name) {
        SourceInfo info = new SourceInfo();
        info.mSourceType = type;
        info.mSourceId = sourceId;
        info.mDomainId = domainId;
        info.mName = name;
        return info;
    }

    public SourceInfo() {
    }

    protected SourceInfo(Parcel in) {
        String type = in.readString();
        // writeToParcel writes a null type as a null string, so a null read here restores a null
        // type instead of calling valueOf.
        mSourceType = null == type ? null : SourceType.valueOf(type);
        mSourceId = in.readString();
        mDomainId = in.readString();
        mName = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Fields are written in the same order the Parcel constructor reads them, so both must
        // change together.
        dest.writeString(null == mSourceType ? null : mSourceType.name());
        dest.writeString(mSourceId);
        dest.writeString(mDomainId);
        dest.writeString(mName);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<SourceInfo> CREATOR = new Creator<SourceInfo>() {
        @Override
        public SourceInfo createFromParcel(Parcel in) {
            return new SourceInfo(in);
        }

        @Override
        public SourceInfo[] newArray(int size) {
            return new SourceInfo[size];
        }
    };
}
