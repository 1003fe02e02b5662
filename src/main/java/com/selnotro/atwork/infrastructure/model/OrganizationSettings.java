package com.selnotro.atwork.infrastructure.model;

import com.google.gson.annotations.SerializedName;
import java.util.List;

/**
 * An organization's own settings, as the server sends them with the organization.
 */
public class OrganizationSettings {

    /** Whether units show their head count. */
    @SerializedName("show_employee_count")
    public boolean mShowEmployeeCount = true;

    /** Whether the organization is listed on the contacts tab. */
    @SerializedName("shown")
    public boolean mShown = true;

    /** Whether the colleague circle is open to the organization. */
    @SerializedName("colleague_circle")
    public boolean mColleagueCircle = false;

    /** How a profile shows the organization's lines: "full", "none". */
    @SerializedName("org_info_display")
    public String mOrgInfoDisplay = "full";

    /** 0: units can't be picked as a whole; 1: they can. */
    @SerializedName("select_mode")
    public int mSelectMode = 1;

    /** "none", or the kind of watermark the tree shows. */
    @SerializedName("sync_type")
    public String mSyncType = "none";

    /** Whether senior employees' cards may not be sent. */
    @SerializedName("senior_limited")
    public boolean mSeniorLimited = false;

    /** Whether the organization's contacts are hidden from searches that don't allow restricted ones. */
    @SerializedName("restricted")
    public boolean mRestricted = false;

    /** The organization offers VPNs (the me tab shows the VPN rows). */
    @SerializedName("vpn_enabled")
    public boolean mVpnEnabled = false;

    /** Minute of the day the organization's field check-in window opens; -1 when it has none. */
    @SerializedName("out_field_start")
    public int mOutFieldStart = -1;

    /** Minute of the day the field check-in window closes; -1 when it has none. */
    @SerializedName("out_field_end")
    public int mOutFieldEnd = -1;

    /** Who may use the organization's customized functions (mail): position paths. */
    @SerializedName("customization_scopes")
    public List<com.selnotro.atwork.infrastructure.model.organizationSetting.CustomizationScope> mCustomizationScopes;
}
