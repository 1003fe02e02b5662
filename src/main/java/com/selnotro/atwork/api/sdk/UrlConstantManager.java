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

    /** %s: access token */
    public String getFeedbackUrl() {
        return getApiUrl() + "feedbacks?access_token=%s";
    }

    /** %s: org code, access token */
    public String getOrgInviteQrCodeUrl() {
        return getApiUrl() + "organizations/%s/invite-url?access_token=%s";
    }

    /** %s: org code, app name (the org's public invite page; no token) */
    public String getOrgInviteUrl() {
        return getApiUrl() + "organizations/%s/invite?app_name=%s";
    }

    /** %s: domain id, access token */
    public String getAdvertisementsUrl() {
        return getApiUrl() + "domains/%s/advertisements?access_token=%s";
    }

    /** %s: media id, access token */
    public String getMediaDownloadUrl() {
        return getApiUrl() + "medias/%s?access_token=%s";
    }

    /** %s: user id, access token */
    public String getUserAppsUrl() {
        return getApiUrl() + "users/%s/apps?access_token=%s";
    }

    /** %s: user id, access token (POST: install, DELETE with ids: remove) */
    public String getInstallOrRemoveAppsUrl() {
        return getApiUrl() + "users/%s/apps/installation?access_token=%s";
    }

    /** %s: app id, access token */
    public String getAppUrl() {
        return getApiUrl() + "apps/%s?access_token=%s";
    }

    /** %s: access token */
    public String getAdvertisementBannersUrl() {
        return getApiUrl() + "apps/banners?access_token=%s";
    }

    /** %s: user id, access token */
    public String getConversationsSetting() {
        return getApiUrl() + "users/%s/conversations/settings?access_token=%s";
    }

    /** %s: user id, access token */
    public String userSettings() {
        return getApiUrl() + "users/%s/settings?access_token=%s";
    }

    /** %s: access token */
    public String getSendMessageUrl() {
        return getApiUrl() + "messages?access_token=%s";
    }

    /** %s: access token, the last sequence number received */
    public String getPollMessagesUrl() {
        return getApiUrl() + "messages/poll?access_token=%s&since=%s";
    }

    /** %s: message envelope id, access token */
    public String getUndoMessageUrl() {
        return getApiUrl() + "messages/%s/undo?access_token=%s";
    }

    /** %s: access token */
    public String getEmergencyConfirmUrl() {
        return getApiUrl() + "messages/emergency/confirm?access_token=%s";
    }
}
