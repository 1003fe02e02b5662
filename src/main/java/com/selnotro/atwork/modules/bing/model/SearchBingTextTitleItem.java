/*
 * A search result title item that also carries a BingWithContactSearch and can be passed through a
 * Parcel. writeToParcel writes the superclass state first, then the search object, then the
 * inherited extraText and extraFlag. The Parcel constructor reads these back in exactly the same
 * order, so adding a field means changing both places together.
 */
package com.selnotro.atwork.modules.bing.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.selnotro.atwork.infrastructure.model.bing.BingWithContactSearch;
import com.selnotro.atwork.modules.search.model.SearchTextTitleItem;

public class SearchBingTextTitleItem extends SearchTextTitleItem {

    public BingWithContactSearch bingWithContactSearch;


    public SearchBingTextTitleItem(String title) {
        super(title);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // The fields written here must stay in the order the Parcel constructor reads them.
        dest.writeParcelable(this.bingWithContactSearch, flags);
        dest.writeString(this.extraText);
        // The boolean is stored as a single byte, 1 for true and 0 for false.
        dest.writeByte(this.extraFlag ? (byte) 1 : (byte) 0);
    }

    protected SearchBingTextTitleItem(Parcel in) {
        super(in);
        this.bingWithContactSearch = in.readParcelable(BingWithContactSearch.class.getClassLoader());
        this.extraText = in.readString();
        // Any non-zero byte is read back as true.
        this.extraFlag = in.readByte() != 0;
    }

    /**
     * Used by Parcel readers to rebuild items, and arrays of items, through the protected
     * constructor.
     */
    public static final Parcelable.Creator<SearchBingTextTitleItem> CREATOR = new Parcelable.Creator<SearchBingTextTitleItem>() {
        @Override
        public SearchBingTextTitleItem createFromParcel(Parcel source) {return new SearchBingTextTitleItem(source);}

        @Override
        public SearchBingTextTitleItem[] newArray(int size) {return new SearchBingTextTitleItem[size];}
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
