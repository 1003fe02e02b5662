/*
 * Represents a user from server JSON (through the Gson names) or from the users table, and serves
 * as a ShowListItem for pickers and lists. The display name falls back from mName to mUsername,
 * and sorting uses pinyin, falling back to that display name. Equality and hashing use only
 * mUserId, so two records with the same id are equal even if their names differ. Online state is
 * asked of OnlineStatusManager on each call rather than stored.
 */
package com.selnotro.atwork.infrastructure.model.user;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.selnotro.atwork.infrastructure.model.ShowListItem;
import com.selnotro.atwork.infrastructure.shared.LoginUserInfo;
import com.selnotro.atwork.manager.OnlineStatusManager;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A user of the app, as the server and the users table keep it.
 */
public class User implements ShowListItem, Parcelable, Comparable<User>, Serializable {

    public static final String STATUS_ACTIVATED = "ACTIVATED";

    @SerializedName("user_id")
    public String mUserId;

    @SerializedName("domain_id")
    public String mDomainId;

    @SerializedName("username")
    public String mUsername;

    @SerializedName("name")
    public String mName;

    @SerializedName("pinyin")
    public String mPinyin;

    @SerializedName("initial")
    public String mInitial;

    @SerializedName("avatar")
    public String mAvatar;

    @SerializedName("phone")
    public String mPhone;

    @SerializedName("email")
    public String mEmail;

    @SerializedName("gender")
    public String mGender;

    @SerializedName("birthday")
    public long mBirthday;

    @SerializedName("signature")
    public String mSignature;

    @SerializedName("status")
    public String mStatus;

    /** Chosen in a picker; never stored. */
    public transient boolean mSelect = false;

    public User() {
    }

    public static boolean isCurrentUser(Context context, String userId) {
        // A null id is never the current user; the id is compared exactly against the login user
        // id.
        return null != userId && userId.equals(LoginUserInfo.getInstance().getLoginUserId(context));
    }

    public String getShowName() {
        // An empty or null name falls back to the username; for example, name "" with username
        // "user01" shows "user01".
        return TextUtils.isEmpty(mName) ? mUsername : mName;
    }

    public boolean isActivated() {
        // The status is compared ignoring case, so "activated" also counts; a null status is not
        // activated.
        return STATUS_ACTIVATED.equalsIgnoreCase(mStatus);
    }

    /** Whether the user has activated the account, as isInitialized(String) tells from the status. */
    public boolean isInitialized() {
        return isInitialized(mStatus);
    }

    public boolean isOnline() {
        // Not cached on the user; each call asks OnlineStatusManager about the current id.
        return OnlineStatusManager.getInstance().isOnline(mUserId);
    }

    @Override
    public String getId() {
        return mUserId;
    }

    @Override
    public String getDomainId() {
        return mDomainId;
    }

    @Override
    public String getTitle() {
        return getShowName();
    }

    @Override
    public String getTitlePinyin() {
        // Falls back to the show name when pinyin is empty, so the list still has a sort key.
        return TextUtils.isEmpty(mPinyin) ? getShowName() : mPinyin;
    }

    @Override
    public String getAvatar() {
        return mAvatar;
    }

    @Override
    public String getStatus() {
        return mStatus;
    }

    @Override
    public boolean isSelect() {
        return mSelect;
    }

    @Override
    public void select(boolean select) {
        mSelect = select;
    }

    @Override
    public void select() {
        // Toggles the picker mark, as on a tap; select(boolean) sets it directly instead.
        mSelect = !mSelect;
    }

    @Override
    public int compareTo(User other) {
        // String.valueOf turns a null sort key into "null", so such users sort as if named that
        // instead of throwing.
        return String.valueOf(getTitlePinyin()).compareToIgnoreCase(String.valueOf(other.getTitlePinyin()));
    }

    @Override
    public boolean equals(Object o) {
        // Users match by mUserId alone; a null id matches no user.
        return o instanceof User && null != mUserId && mUserId.equals(((User) o).mUserId);
    }

    @Override
    public int hashCode() {
        return null == mUserId ? 0 : mUserId.hashCode();
    }

    /**
     * Reads in writeToParcel's order. mSelect travels as one byte (1 selected, 0 not) even though
     * Gson skips it as transient, while username and readTime are not parcelled.
     */
    protected User(Parcel in) {
        mUserId = in.readString();
        mDomainId = in.readString();
        mUsername = in.readString();
        mName = in.readString();
        mPinyin = in.readString();
        mInitial = in.readString();
        mAvatar = in.readString();
        mPhone = in.readString();
        mEmail = in.readString();
        mGender = in.readString();
        mBirthday = in.readLong();
        mSignature = in.readString();
        mStatus = in.readString();
        mSelect = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mUserId);
        dest.writeString(mDomainId);
        dest.writeString(mUsername);
        dest.writeString(mName);
        dest.writeString(mPinyin);
        dest.writeString(mInitial);
        dest.writeString(mAvatar);
        dest.writeString(mPhone);
        dest.writeString(mEmail);
        dest.writeString(mGender);
        dest.writeLong(mBirthday);
        dest.writeString(mSignature);
        dest.writeString(mStatus);
        dest.writeByte((byte) (mSelect ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android's required factory for rebuilding users and user arrays from a Parcel.
     */
    public static final Creator<User> CREATOR = new Creator<User>() {
        @Override
        public User createFromParcel(Parcel in) {
            return new User(in);
        }

        @Override
        public User[] newArray(int size) {
            return new User[size];
        }
    };

    /** Whether a user with this status has activated the account (ShowListItem.getStatus()). */
    public static boolean isInitialized(String status) {
        // Applies the same test as isActivated, but to a bare status string.
        return STATUS_ACTIVATED.equalsIgnoreCase(status);
    }

    /** The username under the name the old web app protocol reads (gson sends mUsername as it). */
    public transient String username;

    /**
     * Copies the ids in list order, nulls included; a null list throws.
     */
    public static List<String> toUserIdList(List<User> users) {
        List<String> ids = new ArrayList<>();
        for (User user : users) {
            ids.add(user.mUserId);
        }
        return ids;
    }

    /** When this user confirmed (read) the message a read list shows; 0 when not. */
    public static List<ShowListItem> toShowListItems(List<User> users) {
        // Copies the list so callers can change the result without touching the users list; each
        // User is already a ShowListItem.
        return new ArrayList<>(users);
    }

    /** When the user read the message a read/unread list is about (ms), 0: not read. */
    public transient long readTime;
}
