package com.selnotro.atwork.manager;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.selnotro.atwork.infrastructure.manager.OrgRegistryManager;
import com.selnotro.atwork.infrastructure.shared.LoginUserInfo;
import com.selnotro.atwork.modules.vpn.helper.VpnCheckHelper;

/**
 * The organization the login user works in now (its org code), kept per user.
 */
public class CurrentOrganizationManager {

    public static final String ACTION_CURRENT_ORG_CHANGED = "ACTION_CURRENT_ORG_CHANGED";

    private static final String SP_NAME = "current_organization";

    private static final CurrentOrganizationManager sInstance = new CurrentOrganizationManager();

    public static CurrentOrganizationManager getInstance() {
        return sInstance;
    }

    private static String key(Context context) {
        return "org_code_" + LoginUserInfo.getInstance().getLoginUserId(context);
    }

    /** The current org code, or null before one was set. */
    public String getCurrentOrgCode(Context context) {
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).getString(key(context), null);
    }

    /**
     * notify: tell the screens (local broadcast) that the organization changed. An organization
     * that offers VPNs has its VPN list loaded, which the me tab's VPN switch reads.
     */
    public void setCurrentOrganization(Context context, String orgCode, boolean notify) {
        context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit().putString(key(context), orgCode).apply();
        if (OrgRegistryManager.getInstance().hasVpnEnabled(orgCode)) {
            VpnCheckHelper.loadVpnList(context, orgCode, vpnList -> {
            });
        }
        if (notify) {
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(ACTION_CURRENT_ORG_CHANGED));
        }
    }
}
