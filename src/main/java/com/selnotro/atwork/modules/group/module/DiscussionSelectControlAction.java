/*
 * Carries the discussion picker's starting state as a Parcelable: the picked ids, the limit with
 * its tip, and the action for the picks. The setters return this for chaining. Reading a Parcel
 * follows the order in which writeToParcel writes it. The action is written as a serialized
 * object, which SelectToHandleAction allows because it extends Serializable.
 */
package com.selnotro.atwork.modules.group.module;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * What the discussion picker starts with: the ids already picked, how many may be picked (and the
 * tip when more are), and what is done with the picked ones, if anything.
 */
public class DiscussionSelectControlAction implements Parcelable {

    private List<String> mSelectedDiscussionIds = new ArrayList<>();
    /**
     * Integer.MAX_VALUE by default, so with no setMax call the limit is never reached.
     */
    private int mMax = Integer.MAX_VALUE;
    private String mMaxTip;
    private SelectToHandleAction mSelectToHandleAction;

    public DiscussionSelectControlAction() {
    }

    public List<String> getSelectedDiscussionIds() {
        return mSelectedDiscussionIds;
    }

    public DiscussionSelectControlAction setSelectedDiscussionIds(List<String> ids) {
        // Keeps the caller's list itself, not a copy, so later changes to that list show here.
        mSelectedDiscussionIds = ids;
        return this;
    }

    public int getMax() {
        return mMax;
    }

    public DiscussionSelectControlAction setMax(int max) {
        mMax = max;
        return this;
    }

    public String getMaxTip() {
        return mMaxTip;
    }

    public DiscussionSelectControlAction setMaxTip(String maxTip) {
        mMaxTip = maxTip;
        return this;
    }

    public SelectToHandleAction getSelectToHandleAction() {
        return mSelectToHandleAction;
    }

    public DiscussionSelectControlAction setSelectToHandleAction(SelectToHandleAction action) {
        mSelectToHandleAction = action;
        return this;
    }

    protected DiscussionSelectControlAction(Parcel in) {
        // The four reads must match the order of the four writes in writeToParcel.
        mSelectedDiscussionIds = in.createStringArrayList();
        mMax = in.readInt();
        mMaxTip = in.readString();
        // Comes back as a new deserialized object, not the instance that was set.
        mSelectToHandleAction = (SelectToHandleAction) in.readSerializable();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Written as a string list and read back with createStringArrayList, so the list arrives
        // as an ArrayList.
        dest.writeStringList(mSelectedDiscussionIds);
        dest.writeInt(mMax);
        dest.writeString(mMaxTip);
        dest.writeSerializable(mSelectToHandleAction);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<DiscussionSelectControlAction> CREATOR = new Creator<DiscussionSelectControlAction>() {
        @Override
        public DiscussionSelectControlAction createFromParcel(Parcel in) {
            return new DiscussionSelectControlAction(in);
        }

        @Override
        public DiscussionSelectControlAction[] newArray(int size) {
            return new DiscussionSelectControlAction[size];
        }
    };
}
