package com.selnotro.atwork.cordova.plugin.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A request to pick files; its limit says how many may be picked.
 */
public class ChooseFilesRequest {

    /** How many files may be picked. */
    public static class FileLimit implements Parcelable {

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
}
