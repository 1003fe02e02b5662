package com.selnotro.atwork.api.sdk;

import com.selnotro.atwork.infrastructure.support.AppConfig;

/**
 * URL patterns of the server's endpoints. Each %s slot is filled, in order, with the values the
 * caller passes to String.format.
 */
public class UrlConstantManager {

    private static final UrlConstantManager sInstance = new UrlConstantManager();

    public static UrlConstantManager getInstance() {
        return sInstance;
    }

    public String getApiUrl() {
        return AppConfig.apiUrl;
    }

    /** %s: access token */
    public String getTicketUrl() {
        return getApiUrl() + "tickets?access_token=%s";
    }

    /** %s: user id, access token */
    public String getUserOrganizationsUrl() {
        return getApiUrl() + "users/%s/organizations?access_token=%s";
    }

    /** %s: access token */
    public String getOutFieldPunchUrl() {
        return getApiUrl() + "out-field/punch?access_token=%s";
    }

    /** %s: organization code, access token */
    public String getOrgVpnsUrl() {
        return getApiUrl() + "organizations/%s/vpns?access_token=%s";
    }

    /** %s: media id of the .ovpn file, access token */
    public String getVpnDownloadUrl() {
        return getApiUrl() + "vpn/profiles/%s?access_token=%s";
    }

    /** %s: access token */
    public String getDomainSettingsUrl() {
        return getApiUrl() + "domain/settings?access_token=%s";
    }

    /** %s: access token (POST the user ids) */
    public String getOnlineStatusUrl() {
        return getApiUrl() + "users/online-status?access_token=%s";
    }
}
