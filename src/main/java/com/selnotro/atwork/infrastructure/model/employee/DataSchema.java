package com.selnotro.atwork.infrastructure.model.employee;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * One field of an organization's employee record: which property it shows, its label, its kind
 * (Employee.InfoType) and, for a radio field, its options.
 */
public class DataSchema implements Serializable {

    @SerializedName("id")
    public String mId;

    @SerializedName("org_code")
    public String mOrgCode;

    /** The Employee field (or property record) the row shows, e.g. "mobile", "gender". */
    @SerializedName("property")
    public String mProperty;

    @SerializedName("alias")
    public String mAlias;

    /** One of Employee.InfoType, as text. */
    @SerializedName("type")
    public String type;

    @SerializedName("options")
    public List<String> mOptions;

    /** Whether the employee may edit the field. */
    @SerializedName("opsable")
    public boolean mOpsable;

    @SerializedName("sort_order")
    public int mSortOrder;
}
