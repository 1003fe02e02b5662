/*
 * Carries a file-pick request between components as a Parcelable. The nested FileLimit holds the
 * most files allowed, and the outer class holds a limit and whether several files may be chosen.
 * Each class writes its fields in a fixed order that its Parcel constructor reads back in the same
 * order.
 */
package com.selnotro.atwork.cordova.plugin.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A request to pick files; its limit says how many may be picked.
 */
public class ChooseFilesRequest implements Parcelable {

    /** How many files may be picked. */
    public static class FileLimit implements Parcelable {

        /**
         * Defaults to 9 when a limit is made without a count; a limit read from a parcel takes the
         * written value instead.
         */
        public int mMaxSelectCount = 9;

        public FileLimit() {
        }

        protected FileLimit(Parcel in) {
            mMaxSelectCount = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(mMaxSelectCount);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<FileLimit> CREATOR = new Creator<FileLimit>() {
            @Override
            public FileLimit createFromParcel(Parcel in) {
                return new FileLimit(in);
            }

            @Override
            public FileLimit[] newArray(int size) {
                return new FileLimit[size];
            }
        };
    }

    /**
     * May be null; writeParcelable records the null, so the reading side gets null back rather
     * than a default limit.
     */
    public FileLimit mFileLimit;

    /**
     * Multiple selection stays on unless the caller turns it off.
     */
    public boolean mMultiSelect = true;

    public ChooseFilesRequest() {
    }

    protected ChooseFilesRequest(Parcel in) {
        mFileLimit = in.readParcelable(FileLimit.class.getClassLoader());
        // The boolean travels as an int, 1 for true and 0 for false. This read must follow the
        // limit because writeToParcel writes them in that order.
        mMultiSelect = 1 == in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(mFileLimit, flags);
        dest.writeInt(mMultiSelect ? 1 : 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ChooseFilesRequest> CREATOR = new Creator<ChooseFilesRequest>() {
        @Override
        public ChooseFilesRequest createFromParcel(Parcel in) {
            return new ChooseFilesRequest(in);
        }

        @Override
        public ChooseFilesRequest[] newArray(int size) {
            return new ChooseFilesRequest[size];
        }
    };
}
