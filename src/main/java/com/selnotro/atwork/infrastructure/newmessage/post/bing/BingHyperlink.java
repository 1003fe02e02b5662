/*
 * Holds a link attached to a bing: its URL, title, summary and cover. It is built empty for
 * parsing, copied from an ArticleItem, or rebuilt from a Parcel. The Parcel constructor and
 * writeToParcel must handle the four strings in the same order.
 */
package com.selnotro.atwork.infrastructure.newmessage.post.bing;

import android.os.Parcel;
import android.os.Parcelable;

import com.selnotro.atwork.infrastructure.newmessage.post.chat.ArticleItem;

/**
 * A link attached to a bing, with the article's title, summary and cover.
 */
public class BingHyperlink implements BingItem, Parcelable {

    public String mUrl;

    public String mTitle;

    public String mSummary;

    public String mCoverUrl;

    public BingHyperlink() {
    }

    protected BingHyperlink(Parcel in) {
        // Reads the fields in exactly the order writeToParcel writes them; changing one order
        // without the other swaps the fields.
        mUrl = in.readString();
        mTitle = in.readString();
        mSummary = in.readString();
        mCoverUrl = in.readString();
    }

    public static BingHyperlink fromArticleItem(ArticleItem articleItem) {
        BingHyperlink hyperlink = new BingHyperlink();
        hyperlink.mUrl = articleItem.url;
        hyperlink.mTitle = articleItem.title;
        hyperlink.mSummary = articleItem.summary;
        hyperlink.mCoverUrl = articleItem.mCoverUrl;
        return hyperlink;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mUrl);
        dest.writeString(mTitle);
        dest.writeString(mSummary);
        dest.writeString(mCoverUrl);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are set.
        return 0;
    }

    /**
     * Android uses CREATOR to rebuild links, and arrays of links, from a Parcel.
     */
    public static final Creator<BingHyperlink> CREATOR = new Creator<BingHyperlink>() {
        @Override
        public BingHyperlink createFromParcel(Parcel in) {
            return new BingHyperlink(in);
        }

        @Override
        public BingHyperlink[] newArray(int size) {
            return new BingHyperlink[size];
        }
    };
}
