/*
 * Holds one user's employee record in one organization as Gson-mapped fields and serves it as a
 * ShowListItem row, a Parcelable and a Comparable. A row's identity is the user id, not the record
 * id, and titles fall back from name to username. The profile sets orgInfo so that records can be
 * ordered by their organization's sort order. Transient fields stay out of Gson and Java
 * serialization. Even so, orgInfo, mDisplayName and mSelect are written to the parcel, and the
 * parcel constructor reads everything back in writeToParcel's order.
 */
package com.selnotro.atwork.infrastructure.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.selnotro.atwork.infrastructure.model.employee.DataSchema;
import com.selnotro.atwork.infrastructure.model.employee.EmployeePropertyRecord;
import com.selnotro.atwork.infrastructure.model.employee.Position;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A user's record in one organization: the fields the organization's data schemas name, the
 * positions the user holds there, and the organization's own extra fields (properties).
 */
public class Employee implements ShowListItem, Parcelable, Comparable<Employee>, Serializable {

    /** The kinds of schema field. */
    public enum InfoType {
        TEXT, MOBILE_PHONE, TEL_PHONE, EMAIL, RADIO, DATE;

        /**
         * Compares the constant's name with a schema's type string, ignoring case: "mobile_phone"
         * matches MOBILE_PHONE, and a null string never matches.
         */
        public boolean equalsIgnoreCase(String type) {
            return toString().equalsIgnoreCase(type);
        }
    }

    @SerializedName("id")
    public String id;

    @SerializedName("user_id")
    public String userId;

    @SerializedName("org_code")
    public String orgCode;

    @SerializedName("domain_id")
    public String domainId;

    @SerializedName("username")
    public String username;

    @SerializedName("name")
    public String name;

    @SerializedName("pinyin")
    public String pinyin;

    @SerializedName("avatar")
    public String avatar;

    @SerializedName("mobile")
    public String mobile;

    @SerializedName("tel")
    public String tel;

    @SerializedName("email")
    public String email;

    @SerializedName("gender")
    public String gender;

    @SerializedName("birthday")
    public long birthday;

    @SerializedName("status")
    public String status;

    /** A senior employee's contact data is hidden from others and can't be sent as a card. */
    @SerializedName("senior")
    public boolean senior;

    @SerializedName("positions")
    public List<Position> positions;

    @SerializedName("properties")
    public List<EmployeePropertyRecord> properties;

    /** The organization's field schemas; null when they are not known yet. */
    @SerializedName("data_schemas")
    public List<DataSchema> dataSchemaList;

    /** The organization's name and order, set by the profile to title the employee's tab. */
    public transient OrgInfo orgInfo;

    /** The name shown in lists: the employee's own name, else the username. */
    public transient String mDisplayName;

    public transient boolean mSelect = false;

    public Employee() {
    }

    /**
     * Replaces any earlier orgInfo with a new object rather than editing the old one.
     */
    public void setOrgInfo(String orgName, int sortOrder) {
        orgInfo = new OrgInfo();
        orgInfo.orgName = orgName;
        orgInfo.sortOrder = sortOrder;
    }

    public String getShowName() {
        // An empty or null name falls back to username, which may itself be null.
        return TextUtils.isEmpty(name) ? username : name;
    }

    /** The first position's job title, or "". */
    public String getJobTitle() {
        // Only the first position counts; a missing list, an empty list or a null title all give
        // "".
        if (null == positions || positions.isEmpty() || null == positions.get(0).jobTitle) {
            return "";
        }
        return positions.get(0).jobTitle;
    }

    /** Up to three positions, one a line: "unit path  job title". */
    public String getPositionThreeShowStr() {
        StringBuilder builder = new StringBuilder();
        if (null == positions) {
            return "";
        }
        // Stops after three positions, however many the employee holds.
        for (int i = 0; i < positions.size() && i < 3; i++) {
            Position position = positions.get(i);
            if (0 < builder.length()) {
                builder.append("\n");
            }
            // Example: positions (path "HQ/Sales", title "Lead") and (no path, org "Acme", no
            // title) give "HQ/Sales  Lead\nAcme".
            builder.append(TextUtils.isEmpty(position.path) ? position.orgName : position.path);
            if (!TextUtils.isEmpty(position.jobTitle)) {
                builder.append("  ").append(position.jobTitle);
            }
        }
        return builder.toString();
    }

    @Override
    public String getId() {
        // Rows are identified by the user id, so the same user's records in two organizations
        // share an id here.
        return userId;
    }

    @Override
    public String getDomainId() {
        return domainId;
    }

    @Override
    public String getTitle() {
        return getShowName();
    }

    @Override
    public String getTitlePinyin() {
        // When no pinyin is set, the display name is returned in its place.
        return TextUtils.isEmpty(pinyin) ? getShowName() : pinyin;
    }

    @Override
    public String getAvatar() {
        return avatar;
    }

    @Override
    public String getStatus() {
        return status;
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
        mSelect = !mSelect;
    }

    /** By the organization's order (setOrgInfo); records without one come last. */
    @Override
    public int compareTo(Employee other) {
        // A missing orgInfo counts as Integer.MAX_VALUE, placing that record after every one with
        // an order; Integer.compare avoids the overflow a subtraction would hit with that value.
        int mine = null == orgInfo ? Integer.MAX_VALUE : orgInfo.sortOrder;
        int theirs = null == other.orgInfo ? Integer.MAX_VALUE : other.orgInfo.sortOrder;
        return Integer.compare(mine, theirs);
    }

    public static class OrgInfo implements Serializable {
        public String orgName;
        public int sortOrder;
    }

    protected Employee(Parcel in) {
        id = in.readString();
        userId = in.readString();
        orgCode = in.readString();
        domainId = in.readString();
        username = in.readString();
        name = in.readString();
        pinyin = in.readString();
        avatar = in.readString();
        mobile = in.readString();
        tel = in.readString();
        email = in.readString();
        gender = in.readString();
        birthday = in.readLong();
        status = in.readString();
        senior = in.readByte() != 0;
        positions = in.createTypedArrayList(Position.CREATOR);
        properties = in.createTypedArrayList(EmployeePropertyRecord.CREATOR);
        // The schemas travel as one serialized list (see writeToParcel), so a null written there
        // reads back as null.
        @SuppressWarnings("unchecked")
        List<DataSchema> schemas = (List<DataSchema>) in.readSerializable();
        dataSchemaList = schemas;
        // This is the presence flag written by writeToParcel: 1 means an org name and a sort order
        // follow.
        if (in.readByte() != 0) {
            setOrgInfo(in.readString(), in.readInt());
        }
        mDisplayName = in.readString();
        mSelect = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(userId);
        dest.writeString(orgCode);
        dest.writeString(domainId);
        dest.writeString(username);
        dest.writeString(name);
        dest.writeString(pinyin);
        dest.writeString(avatar);
        dest.writeString(mobile);
        dest.writeString(tel);
        dest.writeString(email);
        dest.writeString(gender);
        dest.writeLong(birthday);
        dest.writeString(status);
        dest.writeByte((byte) (senior ? 1 : 0));
        dest.writeTypedList(positions);
        dest.writeTypedList(properties);
        // Copied into an ArrayList because that type is Serializable, whatever List implementation
        // the field holds.
        dest.writeSerializable(null == dataSchemaList ? null : new ArrayList<>(dataSchemaList));
        // A presence byte comes before the orgInfo fields so that a null orgInfo survives the
        // round trip.
        dest.writeByte((byte) (null == orgInfo ? 0 : 1));
        if (null != orgInfo) {
            dest.writeString(orgInfo.orgName);
            dest.writeInt(orgInfo.sortOrder);
        }
        dest.writeString(mDisplayName);
        dest.writeByte((byte) (mSelect ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Employee> CREATOR = new Creator<Employee>() {
        @Override
        public Employee createFromParcel(Parcel in) {
            return new Employee(in);
        }

        @Override
        public Employee[] newArray(int size) {
            return new Employee[size];
        }
    };

    /**
     * Keeps input order and one entry per employee, including duplicate or null user ids.
     */
    public static List<String> toUserIdList(List<Employee> employees) {
        List<String> ids = new ArrayList<>();
        for (Employee employee : employees) {
            ids.add(employee.userId);
        }
        return ids;
    }

    /** When this employee confirmed (read) the message a read list shows; 0 when not. */
    /** When the employee read the message a read/unread list is about (ms), 0: not read. */
    public transient long mReadTime;
}
