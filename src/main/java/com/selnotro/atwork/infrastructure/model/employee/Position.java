/*
 * Carries one job assignment (unit id, unit name, title and unit path) parsed from JSON through
 * the Gson field names. It moves between Android components as a Parcel or as a serialized object.
 */
package com.selnotro.atwork.infrastructure.model.employee;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

/**
 * An employee's job in one unit of an organization.
 */
public class Position implements Parcelable, Serializable {

    @SerializedName("org_id")
    public String orgId;

    @SerializedName("org_name")
    public String orgName;

    @SerializedName("job_title")
    public String jobTitle;

    /** The unit's path from the organization's root, e.g. "North Trading Co./Sales". */
    @SerializedName("path")
    public String path;

    public Position() {
    }

    /**
     * Must read the four strings in the order writeToParcel writes them: orgId, orgName, jobTitle,
     * path. Adding a field means changing both methods.
     */
    protected Position(Parcel in) {
        orgId = in.readString();
        orgName = in.readString();
        jobTitle = in.readString();
        path = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(orgId);
        dest.writeString(orgName);
        dest.writeString(jobTitle);
        dest.writeString(path);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The required static factory Android uses to rebuild Position objects and arrays from a
     * Parcel.
     */
    public static final Creator<Position> CREATOR = new Creator<Position>() {
        @Override
        public Position createFromParcel(Parcel in) {
            return new Position(in);
        }

        @Override
        public Position[] newArray(int size) {
            return new Position[size];
        }
    };
}
