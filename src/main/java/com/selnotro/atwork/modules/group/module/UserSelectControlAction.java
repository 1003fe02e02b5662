/*
 * Holds every setting of the contact picker and carries it between screens as a Parcelable. The
 * setters return this, so a caller can set only what it needs in one chain, and each field keeps
 * its default otherwise. The Parcel constructor reads the fields in exactly the order
 * writeToParcel writes them. setSingleSelect is the one setter that reads state: it changes mMax
 * depending on its current value.
 */
package com.selnotro.atwork.modules.group.module;

import android.os.Parcel;
import android.os.Parcelable;

import com.selnotro.atwork.infrastructure.model.ShowListItem;
import com.selnotro.atwork.modules.group.activity.UserSelectActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * How the contact picker (UserSelectActivity) behaves: select or browse, what the pick is for,
 * who is already picked, how many may be picked, and what to do with the pick.
 */
public class UserSelectControlAction implements Parcelable {

    /**
     * Defaults to SELECT when no mode is set.
     */
    private UserSelectActivity.SelectMode mSelectMode = UserSelectActivity.SelectMode.SELECT;
    private UserSelectActivity.SelectAction mSelectAction;
    /** Picked already when the picker opens; they stay picked. */
    private List<ShowListItem> mSelectedContacts = new ArrayList<>();
    /** Shown as picked when the picker opens; they may be unpicked. */
    private List<ShowListItem> mPresetItems = new ArrayList<>();
    /** -1: no limit. */
    private int mMax = -1;
    /**
     * Read together with mMax; it is only stored here.
     */
    private String mMaxTip;
    /**
     * Separate from mMax; setSingleSelect does not change it.
     */
    private boolean mMultiSelect = true;
    private boolean mHideSelf = false;
    /**
     * A Boolean, not a boolean, so null stands for not set, apart from true and false.
     */
    private Boolean mEmployeeOnly;
    private String mCallerTag;
    private SelectToHandleAction mSelectToHandleAction;

    public UserSelectControlAction() {
    }

    public UserSelectActivity.SelectMode getSelectMode() {
        return mSelectMode;
    }

    public UserSelectControlAction setSelectMode(UserSelectActivity.SelectMode selectMode) {
        mSelectMode = selectMode;
        return this;
    }

    public UserSelectActivity.SelectAction getSelectAction() {
        return mSelectAction;
    }

    public UserSelectControlAction setSelectAction(UserSelectActivity.SelectAction selectAction) {
        mSelectAction = selectAction;
        return this;
    }

    public List<ShowListItem> getSelectedContacts() {
        return mSelectedContacts;
    }

    public UserSelectControlAction setSelectedContacts(List<? extends ShowListItem> selectedContacts) {
        // Copies into a new ArrayList, so later changes to the caller's list are not seen.
        mSelectedContacts = new ArrayList<>(selectedContacts);
        return this;
    }

    public List<ShowListItem> getPresetItems() {
        return mPresetItems;
    }

    public UserSelectControlAction setPresetItems(List<? extends ShowListItem> presetItems) {
        // Copied for the same reason as the picked contacts.
        mPresetItems = new ArrayList<>(presetItems);
        return this;
    }

    public int getMax() {
        return mMax;
    }

    public UserSelectControlAction setMax(int max) {
        mMax = max;
        return this;
    }

    /** The text shown when more than getMax() are picked. */
    public String getMaxTip() {
        return mMaxTip;
    }

    public UserSelectControlAction setMaxTip(String maxTip) {
        mMaxTip = maxTip;
        return this;
    }

    /** Single select is a maximum of 1. */
    public UserSelectControlAction setSingleSelect(boolean singleSelect) {
        // true always sets the limit to 1. false clears only a limit of exactly 1: a max of 1
        // becomes -1 (no limit), while a max of 5 stays 5.
        if (singleSelect) {
            mMax = 1;
        } else if (1 == mMax) {
            mMax = -1;
        }
        return this;
    }

    public boolean isMultiSelect() {
        return mMultiSelect;
    }

    public UserSelectControlAction setMultiSelect(boolean multiSelect) {
        mMultiSelect = multiSelect;
        return this;
    }

    public boolean isHideSelf() {
        return mHideSelf;
    }

    /** Leaves the login user out of the lists. */
    public UserSelectControlAction setSuggestiveHideMe(boolean hideSelf) {
        mHideSelf = hideSelf;
        return this;
    }

    public Boolean getEmployeeOnly() {
        return mEmployeeOnly;
    }

    public UserSelectControlAction setEmployeeOnly(Boolean employeeOnly) {
        mEmployeeOnly = employeeOnly;
        return this;
    }

    public String getCallerTag() {
        return mCallerTag;
    }

    public UserSelectControlAction setCallerTag(String callerTag) {
        mCallerTag = callerTag;
        return this;
    }

    public SelectToHandleAction getSelectToHandleAction() {
        return mSelectToHandleAction;
    }

    public UserSelectControlAction setSelectToHandleAction(SelectToHandleAction selectToHandleAction) {
        mSelectToHandleAction = selectToHandleAction;
        return this;
    }

    @SuppressWarnings("unchecked")
    protected UserSelectControlAction(Parcel in) {
        mSelectMode = (UserSelectActivity.SelectMode) in.readSerializable();
        mSelectAction = (UserSelectActivity.SelectAction) in.readSerializable();
        // Read with this class's loader, so the ShowListItem types in the list can be found when
        // rebuilding it.
        mSelectedContacts = in.readArrayList(getClass().getClassLoader());
        mPresetItems = in.readArrayList(getClass().getClassLoader());
        mMax = in.readInt();
        mMaxTip = in.readString();
        // The two booleans travel as single bytes, and any value other than 0 reads back as true.
        mMultiSelect = in.readByte() != 0;
        mHideSelf = in.readByte() != 0;
        // Written as a serialized Boolean, so a null stays null across the Parcel.
        mEmployeeOnly = (Boolean) in.readSerializable();
        mCallerTag = in.readString();
        mSelectToHandleAction = (SelectToHandleAction) in.readSerializable();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The enum values and the action go as serialized objects, and each comes back as a new
        // object.
        dest.writeSerializable(mSelectMode);
        dest.writeSerializable(mSelectAction);
        dest.writeList(mSelectedContacts);
        dest.writeList(mPresetItems);
        dest.writeInt(mMax);
        dest.writeString(mMaxTip);
        dest.writeByte((byte) (mMultiSelect ? 1 : 0));
        dest.writeByte((byte) (mHideSelf ? 1 : 0));
        // Writing the wrapper instead of a byte keeps null apart from false.
        dest.writeSerializable(mEmployeeOnly);
        dest.writeString(mCallerTag);
        dest.writeSerializable(mSelectToHandleAction);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<UserSelectControlAction> CREATOR = new Creator<UserSelectControlAction>() {
        @Override
        public UserSelectControlAction createFromParcel(Parcel in) {
            return new UserSelectControlAction(in);
        }

        @Override
        public UserSelectControlAction[] newArray(int size) {
            return new UserSelectControlAction[size];
        }
    };
}
