/*
 * Carries a search screen's settings across an Intent as a Parcelable. writeToParcel writes the
 * contents as a count and ordinals, then the action's ordinal, the select-to-handle action as a
 * Serializable, and the filter flag as a byte. The Parcel constructor reads them back in that same
 * order, so the two must change together.
 */
package com.selnotro.atwork.modules.search.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.selnotro.atwork.modules.group.module.SelectToHandleAction;

/**
 * What NewSearchActivity searches and how its results are handled; passed under the extra
 * "DATA_NEW_SEARCH_CONTROL_ACTION".
 */
public class NewSearchControlAction implements Parcelable {

    private SearchContent[] mSearchContents;

    /**
     * Starts as DEFAULT, so a control action built without setSearchAction opens the tapped
     * results.
     */
    private SearchAction mSearchAction = SearchAction.DEFAULT;

    private SelectToHandleAction mSelectToHandleAction;

    private boolean mFilterMe;

    public NewSearchControlAction() {
    }

    protected NewSearchControlAction(Parcel in) {
        // A count of -1 stands for null and leaves the array null, while 0 gives an empty array,
        // so null and empty stay distinct after the trip.
        int count = in.readInt();
        if (0 <= count) {
            mSearchContents = new SearchContent[count];
            for (int i = 0; i < count; i++) {
                // Ordinals index values(), so reordering the SearchContent or SearchAction
                // constants changes what a parcel decodes to.
                mSearchContents[i] = SearchContent.values()[in.readInt()];
            }
        }
        mSearchAction = SearchAction.values()[in.readInt()];
        mSelectToHandleAction = (SelectToHandleAction) in.readSerializable();
        // Any non-zero byte reads as true; the writer uses 1 and 0.
        mFilterMe = in.readByte() != 0;
    }

    public SearchContent[] getSearchContents() {
        return mSearchContents;
    }

    public void setSearchContents(SearchContent[] searchContents) {
        mSearchContents = searchContents;
    }

    public SearchAction getSearchAction() {
        return mSearchAction;
    }

    public void setSearchAction(SearchAction searchAction) {
        mSearchAction = searchAction;
    }

    public SelectToHandleAction getSelectToHandleAction() {
        return mSelectToHandleAction;
    }

    public void setSelectToHandleAction(SelectToHandleAction selectToHandleAction) {
        mSelectToHandleAction = selectToHandleAction;
    }

    public boolean isFilterMe() {
        return mFilterMe;
    }

    public void setFilterMe(boolean filterMe) {
        mFilterMe = filterMe;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        if (null == mSearchContents) {
            dest.writeInt(-1);
        } else {
            dest.writeInt(mSearchContents.length);
            for (SearchContent content : mSearchContents) {
                dest.writeInt(content.ordinal());
            }
        }
        dest.writeInt(mSearchAction.ordinal());
        dest.writeSerializable(mSelectToHandleAction);
        dest.writeByte((byte) (mFilterMe ? 1 : 0));
    }

    public static final Creator<NewSearchControlAction> CREATOR = new Creator<NewSearchControlAction>() {
        @Override
        public NewSearchControlAction createFromParcel(Parcel in) {
            return new NewSearchControlAction(in);
        }

        @Override
        public NewSearchControlAction[] newArray(int size) {
            return new NewSearchControlAction[size];
        }
    };
}
