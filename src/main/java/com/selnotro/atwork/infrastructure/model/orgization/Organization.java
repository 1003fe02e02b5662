/*
 * Models one organization of the user. Gson fills the fields from server JSON, compareTo sorts
 * lists by mSortOrder, and Parcelable moves it between Android components. isManager compares the
 * owner id with the login user id from LoginUserInfo, and toOrgCodes flattens a list to its codes.
 * Parcelling carries every field except mSettings, so a parcelled copy arrives with null settings;
 * mOrgName is skipped by Gson as transient but is parcelled.
 */
package com.selnotro.atwork.infrastructure.model.orgization;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.selnotro.atwork.infrastructure.model.OrganizationSettings;
import com.selnotro.atwork.infrastructure.shared.LoginUserInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * An organization the user belongs to.
 */
public class Organization implements Parcelable, Comparable<Organization> {

    @SerializedName("org_code")
    public String mOrgCode;

    @SerializedName("name")
    public String mName;

    /** The id of the organization's root node in its tree. */
    @SerializedName("id")
    public String mId;

    @SerializedName("domain_id")
    public String mDomainId;

    @SerializedName("logo")
    public String mLogo;

    /** The user id of the organization's owner. */
    @SerializedName("owner")
    public String mOwner;

    @SerializedName("sort_order")
    public int mSortOrder;

    /** The organization's own settings (OrgRegistryManager); not parcelled. */
    @SerializedName("settings")
    public OrganizationSettings mSettings;

    /** The name the org relationships table gives the organization, when it has one. */
    public transient String mOrgName;

    public Organization() {
    }

    public boolean isManager(Context context) {
        // Returns false when the owner is unknown; the owner id is compared exactly, including
        // case.
        return null != mOwner && mOwner.equals(LoginUserInfo.getInstance().getLoginUserId(context));
    }

    /**
     * A null list gives an empty list. A null entry would throw, and null codes are copied as
     * null.
     */
    public static List<String> toOrgCodes(List<Organization> organizations) {
        List<String> orgCodes = new ArrayList<>();
        if (null != organizations) {
            for (Organization organization : organizations) {
                orgCodes.add(organization.mOrgCode);
            }
        }
        return orgCodes;
    }

    @Override
    public int compareTo(Organization other) {
        // Sorts ascending by mSortOrder: for example, 3 against 7 gives -4, so 3 sorts first. The
        // subtraction assumes sort orders are small enough not to overflow.
        return mSortOrder - other.mSortOrder;
    }

    /**
     * The field order must match writeToParcel exactly; mSettings is not read, so it stays null.
     */
    protected Organization(Parcel in) {
        mOrgCode = in.readString();
        mName = in.readString();
        mId = in.readString();
        mDomainId = in.readString();
        mLogo = in.readString();
        mOwner = in.readString();
        mSortOrder = in.readInt();
        mOrgName = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mOrgCode);
        dest.writeString(mName);
        dest.writeString(mId);
        dest.writeString(mDomainId);
        dest.writeString(mLogo);
        dest.writeString(mOwner);
        dest.writeInt(mSortOrder);
        dest.writeString(mOrgName);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Organization> CREATOR = new Creator<Organization>() {
        @Override
        public Organization createFromParcel(Parcel in) {
            return new Organization(in);
        }

        @Override
        public Organization[] newArray(int size) {
            return new Organization[size];
        }
    };
}
