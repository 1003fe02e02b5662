/*
 * Keeps each organization's OrganizationSettings in a map keyed by org code and answers
 * per-setting questions from it. setOrganizations replaces the whole map, and every settings
 * getter goes through settings. That method first reloads the map from the locally stored
 * organizations when the map is empty and the application context is set. It then falls back to
 * one shared default OrganizationSettings for an unknown or null code. isSynced is the exception:
 * it reads a per-device flag from shared preferences instead.
 */
package com.selnotro.atwork.infrastructure.manager;

import android.content.Context;

import com.selnotro.atwork.infrastructure.BaseApplication;
import com.selnotro.atwork.infrastructure.model.OrganizationSettings;
import com.selnotro.atwork.infrastructure.model.orgization.Organization;
import com.selnotro.atwork.store.OrganizationStore;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The settings of the login user's organizations, by org code. They arrive with the organizations
 * (OrganizationManager.queryLoginOrgs) and are read back from the stored ones after a restart.
 */
public class OrgRegistryManager {

    private static final OrgRegistryManager sInstance = new OrgRegistryManager();

    /**
     * Returned for every unknown org, so callers all receive this same object.
     */
    private static final OrganizationSettings DEFAULT_SETTINGS = new OrganizationSettings();

    public Map<String, OrganizationSettings> mOrgSettingsMap = new ConcurrentHashMap<>();

    public static OrgRegistryManager getInstance() {
        return sInstance;
    }

    public void setOrganizations(List<Organization> organizations) {
        // Cleared first so organizations missing from the new list lose their settings;
        // organizations without settings are left out and then read as defaults.
        mOrgSettingsMap.clear();
        for (Organization organization : organizations) {
            if (null != organization.mSettings) {
                mOrgSettingsMap.put(organization.mOrgCode, organization.mSettings);
            }
        }
    }

    private OrganizationSettings settings(String orgCode) {
        if (mOrgSettingsMap.isEmpty() && null != BaseApplication.baseContext) {
            setOrganizations(OrganizationStore.getInstance().loadLocalOrganizations(BaseApplication.baseContext));
        }
        // ConcurrentHashMap.get throws on a null key, hence the explicit null check before the
        // lookup.
        OrganizationSettings settings = null == orgCode ? null : mOrgSettingsMap.get(orgCode);
        return null == settings ? DEFAULT_SETTINGS : settings;
    }

    /** Whether settings are known for the organization. */
    public boolean isRegistryOrg(String orgCode) {
        // Called only for its side effect of reloading an empty map; the default it would return
        // cannot tell a known org from an unknown one, so the map is checked directly.
        settings(orgCode);
        return null != orgCode && mOrgSettingsMap.containsKey(orgCode);
    }

    public boolean isShowEmployeeCount(String orgCode) {
        return settings(orgCode).mShowEmployeeCount;
    }

    public boolean isOrgShown(String orgCode) {
        return settings(orgCode).mShown;
    }

    public boolean isColleagueCircleEnabled(String orgCode) {
        return settings(orgCode).mColleagueCircle;
    }

    public String getOrgInfoDisplayMode(String orgCode) {
        return settings(orgCode).mOrgInfoDisplay;
    }

    public int getSelectMode(String orgCode) {
        return settings(orgCode).mSelectMode;
    }

    public String getSyncType(String orgCode) {
        return settings(orgCode).mSyncType;
    }

    public boolean isSeniorLimited(Context context, String orgCode) {
        return settings(orgCode).mSeniorLimited;
    }

    public boolean isRestricted(Context context, String orgCode) {
        return settings(orgCode).mRestricted;
    }

    /** Whether this device has synced the organization's contacts to the phone. */
    public boolean isSynced(Context context, String orgCode) {
        // The key is "synced_" plus the org code, e.g. "synced_A1"; an absent key reads as false.
        return context.getSharedPreferences("org_registry", Context.MODE_PRIVATE).getBoolean("synced_" + orgCode, false);
    }

    // me tab

    public boolean hasVpnEnabled(String orgCode) {
        return settings(orgCode).mVpnEnabled;
    }

    public List<com.selnotro.atwork.infrastructure.model.organizationSetting.CustomizationScope> getCustomizationScopes(String orgCode) {
        return settings(orgCode).mCustomizationScopes;
    }
}
