/*
 * Holds what a scanned group QR code names: the discussion and its domain, display name, avatar,
 * token and expiry. Gson fills it from the server reply. It is Parcelable, so it can travel
 * between Android components, for example inside an Intent or a Bundle.
 */
package com.selnotro.atwork.api.sdk.qrcode.responseModel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * What a scanned group QR code names: the discussion, its name and avatar, and the join token.
 */
public class WorkplusQrCodeInfo implements Parcelable {

    @SerializedName("type")
    public String mType;

    @SerializedName("token")
    public String mToken;

    @SerializedName("discussion_id")
    public String mDiscussionId;

    @SerializedName("domain_id")
    public String mDomainId;

    @SerializedName("name")
    public String name;

    @SerializedName("avatar")
    public String avatar;

    @SerializedName("expire_time")
    public long mExpireTime;

    /**
     * A public no-arg constructor, used by Gson and by callers that build the object by hand.
     */
    public WorkplusQrCodeInfo() {
    }

    public String getDiscussionId() {
        return mDiscussionId;
    }

    public String getDomainId() {
        return mDomainId;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. A field added to one method
     * must go in the same position in the other, or every value after it is read wrong.
     */
    protected WorkplusQrCodeInfo(Parcel in) {
        mType = in.readString();
        mToken = in.readString();
        mDiscussionId = in.readString();
        mDomainId = in.readString();
        name = in.readString();
        avatar = in.readString();
        mExpireTime = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mType);
        dest.writeString(mToken);
        dest.writeString(mDiscussionId);
        dest.writeString(mDomainId);
        dest.writeString(name);
        dest.writeString(avatar);
        dest.writeLong(mExpireTime);
    }

    @Override
    public int describeContents() {
        // 0 because the object holds no file descriptors.
        return 0;
    }

    /**
     * The Parcelable contract requires this static CREATOR. It rebuilds objects through the Parcel
     * constructor and makes typed arrays for lists.
     */
    public static final Creator<WorkplusQrCodeInfo> CREATOR = new Creator<WorkplusQrCodeInfo>() {
        @Override
        public WorkplusQrCodeInfo createFromParcel(Parcel in) {
            return new WorkplusQrCodeInfo(in);
        }

        @Override
        public WorkplusQrCodeInfo[] newArray(int size) {
            return new WorkplusQrCodeInfo[size];
        }
    };
}
