/*
 * Carries the discussion member picker's settings between screens as a Parcelable. The setters
 * return this, so a caller can build one in a single chain. The Parcel constructor reads the
 * fields in exactly the order writeToParcel writes them. The picked contacts go across as one
 * serialized list.
 */
package com.selnotro.atwork.modules.group.module;

import android.os.Parcel;
import android.os.Parcelable;

import com.selnotro.atwork.infrastructure.model.ShowListItem;

import java.util.ArrayList;
import java.util.List;

/**
 * What the discussion member picker is asked: which discussion, the mode (0: @ members with
 * "@all", 1: several, 2: one, 3: bing receivers), and whether the members already picked count
 * as picks (removable) or as fixed presets.
 */
public class DiscussionMemberSelectControlAction implements Parcelable {

    private String mDiscussionId;
    /**
     * Read by the picker as the mode number listed in the class comment; this class does not check
     * the value.
     */
    private int mSelectMode;
    private boolean mPreSelectedAsSelected;
    private boolean mMultiSelect;
    /**
     * Starts empty, not null, so getSelectedContacts can be read before any setter is called.
     */
    private List<ShowListItem> mSelectedContacts = new ArrayList<>();

    public DiscussionMemberSelectControlAction() {
    }

    public String getDiscussionId() {
        return mDiscussionId;
    }

    public DiscussionMemberSelectControlAction setDiscussionId(String discussionId) {
        mDiscussionId = discussionId;
        return this;
    }

    public int getSelectMode() {
        return mSelectMode;
    }

    public DiscussionMemberSelectControlAction setSelectMode(int selectMode) {
        mSelectMode = selectMode;
        return this;
    }

    public boolean isPreSelectedAsSelected() {
        return mPreSelectedAsSelected;
    }

    public DiscussionMemberSelectControlAction setPreSelectedAsSelected(boolean preSelectedAsSelected) {
        mPreSelectedAsSelected = preSelectedAsSelected;
        return this;
    }

    public DiscussionMemberSelectControlAction setMultiSelect(boolean multiSelect) {
        mMultiSelect = multiSelect;
        return this;
    }

    public DiscussionMemberSelectControlAction setSelectedContacts(List<? extends ShowListItem> selectedContacts) {
        // Copies the list into an ArrayList, so later changes to the caller's list do not show
        // here.
        mSelectedContacts = new ArrayList<>(selectedContacts);
        return this;
    }

    public List<ShowListItem> getSelectedContacts() {
        // Returns the live list, not a copy.
        return mSelectedContacts;
    }

    /**
     * Must read in the same order and with the same types as writeToParcel writes; moving one line
     * breaks every field after it.
     */
    protected DiscussionMemberSelectControlAction(Parcel in) {
        mDiscussionId = in.readString();
        mSelectMode = in.readInt();
        mPreSelectedAsSelected = in.readByte() != 0;
        mMultiSelect = in.readByte() != 0;
        // Read back as a serialized list, so each ShowListItem in it must be Serializable.
        mSelectedContacts = (List<ShowListItem>) in.readSerializable();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mDiscussionId);
        dest.writeInt(mSelectMode);
        dest.writeByte((byte) (mPreSelectedAsSelected ? 1 : 0));
        dest.writeByte((byte) (mMultiSelect ? 1 : 0));
        // Wrapped in a new ArrayList so the object written is always an ArrayList, whatever list
        // type the field holds.
        dest.writeSerializable(new ArrayList<>(mSelectedContacts));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<DiscussionMemberSelectControlAction> CREATOR = new Creator<DiscussionMemberSelectControlAction>() {
        @Override
        public DiscussionMemberSelectControlAction createFromParcel(Parcel in) {
            return new DiscussionMemberSelectControlAction(in);
        }

        @Override
        public DiscussionMemberSelectControlAction[] newArray(int size) {
            return new DiscussionMemberSelectControlAction[size];
        }
    };
}
