/*
 * Holds a contact found by a bing search as a list row. As a ShowListItem it gives the name as
 * both title and pinyin, no avatar or status, and a selection that always reads false. As a
 * Parcelable it lets the result pass between screens, writing id, domain, name and count in the
 * order the Parcel constructor reads them.
 */
package com.selnotro.atwork.infrastructure.model.bing;

import android.os.Parcel;
import android.os.Parcelable;
import com.selnotro.atwork.infrastructure.model.ShowListItem;

/**
 * A contact found by a bing search, with the number of bings exchanged with them.
 */
public class BingWithContactSearch implements Parcelable, ShowListItem {

    public String mId;

    public String mDomainId;

    public String mName;

    public int mCount;

    public String getId() {
        return mId;
    }

    public String getDomainId() {
        return mDomainId;
    }

    public BingWithContactSearch() {
    }

    /**
     * Reads the fields in writeToParcel's order; changing one side alone scrambles the values that
     * follow.
     */
    protected BingWithContactSearch(Parcel in) {
        mId = in.readString();
        mDomainId = in.readString();
        mName = in.readString();
        mCount = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mId);
        dest.writeString(mDomainId);
        dest.writeString(mName);
        dest.writeInt(mCount);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<BingWithContactSearch> CREATOR = new Creator<BingWithContactSearch>() {
        @Override
        public BingWithContactSearch createFromParcel(Parcel source) {
            return new BingWithContactSearch(source);
        }

        @Override
        public BingWithContactSearch[] newArray(int size) {
            return new BingWithContactSearch[size];
        }
    };

    @Override
    public String getTitle() {
        return mName;
    }

    @Override
    public String getTitlePinyin() {
        // The name itself serves as the sort and search key, with no separate pinyin form.
        return mName;
    }

    @Override
    public String getAvatar() {
        return null;
    }

    @Override
    public String getStatus() {
        return null;
    }

    @Override
    public boolean isSelect() {
        // Rows of this type can't be selected: both select methods ignore the call.
        return false;
    }

    @Override
    public void select(boolean select) {
    }

    @Override
    public void select() {
    }
}
