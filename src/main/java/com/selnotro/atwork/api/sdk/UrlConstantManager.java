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

    /** %s: access token */
    public String getDomainSettingsUrl() {
        return getApiUrl() + "domain/settings?access_token=%s";
    }

    /** POST: log in (user name and encrypted password in the body) */
    public String getLoginUrl() {
        return getApiUrl() + "token";
    }

    /** %s: device id, device id, time (only makes the URL unique) */
    public String getCaptchaUrl() {
        return getApiUrl() + "captcha/%s?device_id=%s&t=%s";
    }

    /** %s: page kind (0 register, 1 SMS login, or the custom register name) */
    public String getLoginPageUrl() {
        return getApiUrl() + "pages/register?type=%s";
    }

    /** %s: user name */
    public String getLoginHelpUrl() {
        return getApiUrl() + "pages/login-help?username=%s";
    }

    /** %s: domain id */
    public String getAgreementUrl() {
        return getApiUrl() + "pages/agreement?domain_id=%s";
    }

    /** %s: user id, access token (POST: sign the agreement) */
    public String getSignAgreementUrl() {
        return getApiUrl() + "users/%s/agreement?access_token=%s";
    }

    /** %s: user id, access token (POST: old and new password) */
    public String getModifyPasswordUrl() {
        return getApiUrl() + "users/%s/password?access_token=%s";
    }

    /** %s: user id, access token */
    public String getUserUrl() {
        return getApiUrl() + "users/%s?access_token=%s";
    }
}
