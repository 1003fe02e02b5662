/*
 * A plain title row for search result lists that can also travel as a Parcelable. It uses its
 * title as its id and for both text getters, never reports itself selected, and ignores select
 * calls.
 */
package com.selnotro.atwork.modules.search.model;

import android.os.Parcel;
import android.os.Parcelable;
import com.selnotro.atwork.infrastructure.model.ShowListItem;

/**
 * A section title row in a search result list; isTooMuch marks the "too many users" row.
 */
public class SearchTextTitleItem implements ShowListItem, Parcelable {

    public String title;

    /**
     * Starts false; the parcel carries it, so a rebuilt row keeps the mark.
     */
    public boolean isTooMuch = false;

    public SearchTextTitleItem(String title) {
        this.title = title;
    }

    @Override
    public String getId() {
        // Two title rows with the same text therefore share an id.
        return title;
    }

    @Override
    public String getDomainId() {
        return null;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getTitlePinyin() {
        return title;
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
        return false;
    }

    @Override
    public void select(boolean select) {
    }

    @Override
    public void select() {
    }

    /** A second line (e.g. the number of bings with a contact) and a mark the row's owner sets. */
    public String extraText;

    public boolean extraFlag = false;

    /**
     * Fields are read in the order writeToParcel writes them: title, isTooMuch, extraText,
     * extraFlag. Both booleans travel as a 1 or 0 byte, and any non-zero byte reads as true.
     */
    protected SearchTextTitleItem(Parcel in) {
        this.title = in.readString();
        this.isTooMuch = in.readByte() != 0;
        this.extraText = in.readString();
        this.extraFlag = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.title);
        dest.writeByte(this.isTooMuch ? (byte) 1 : (byte) 0);
        dest.writeString(this.extraText);
        dest.writeByte(this.extraFlag ? (byte) 1 : (byte) 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<SearchTextTitleItem> CREATOR = new Creator<SearchTextTitleItem>() {
        @Override
        public SearchTextTitleItem createFromParcel(Parcel source) {
            return new SearchTextTitleItem(source);
        }

        @Override
        public SearchTextTitleItem[] newArray(int size) {
            return new SearchTextTitleItem[size];
        }
    };
}
