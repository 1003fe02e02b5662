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

    /** %s: media id, access token */
    public String getMediaDownloadUrl() {
        return getApiUrl() + "medias/%s?access_token=%s";
    }

    /** %s: org code, access token, node id, level, org skip, org limit, employee skip, employee limit, selectable, employee only */
    public String getOrgTreeUrl() {
        return getApiUrl() + "organizations/%s/tree?access_token=%s&node_id=%s&level=%s&org_skip=%s&org_limit=%s&employee_skip=%s&employee_limit=%s&selectable=%s&employee_only=%s";
    }

    /** %s: org code, node id, access token, skip, limit */
    public String getOrgNodeEmployeesUrl() {
        return getApiUrl() + "organizations/%s/nodes/%s/employees?access_token=%s&skip=%s&limit=%s";
    }

    /** %s: org code, keyword, access token */
    public String getOrgEmployeeSearchUrl() {
        return getApiUrl() + "organizations/%s/employees?keyword=%s&access_token=%s";
    }

    /** %s: org code, user id, access token (PUT: the employee's fields) */
    public String getOrgEmployeeUrl() {
        return getApiUrl() + "organizations/%s/employees/%s?access_token=%s";
    }

    /** %s: org code, user id, access token (DELETE: leave the organization) */
    public String getOrgMemberUrl() {
        return getApiUrl() + "organizations/%s/members/%s?access_token=%s";
    }

    /** %s: org code, access token (POST: invite users) */
    public String getOrgInvitationsUrl() {
        return getApiUrl() + "organizations/%s/invitations?access_token=%s";
    }

    /** %s: user id, access token */
    public String getOrgApplyingUrl() {
        return getApiUrl() + "users/%s/org-applications?access_token=%s";
    }

    /** %s: user id, access token (GET: the user; PUT: the user's own fields) */
    public String getUserUrl() {
        return getApiUrl() + "users/%s?access_token=%s";
    }

    /** %s: user id, access token */
    public String getUserEmployeesUrl() {
        return getApiUrl() + "users/%s/employees?access_token=%s";
    }

    /** %s: keyword, access token */
    public String getUserSearchUrl() {
        return getApiUrl() + "users?keyword=%s&access_token=%s";
    }

    /** %s: user id, relation (stars or friends), access token */
    public String getUserRelationsUrl() {
        return getApiUrl() + "users/%s/%s?access_token=%s";
    }

    /** %s: user id, relation (stars or friends), other user's id, access token (PUT adds, DELETE removes) */
    public String getUserRelationUrl() {
        return getApiUrl() + "users/%s/%s/%s?access_token=%s";
    }

    /** %s: access token (POST the user ids) */
    public String getOnlineStatusUrl() {
        return getApiUrl() + "users/online-status?access_token=%s";
    }

    /** %s: user id, other user's id, access token */
    public String getTalkAuthUrl() {
        return getApiUrl() + "users/%s/talk-auth/%s?access_token=%s";
    }

    /** %s: access token */
    public String getUserTokenUrl() {
        return getApiUrl() + "tokens/user?access_token=%s";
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

    /** %s: access token */
    public String getReceiptUrl() {
        return getApiUrl() + "messages/receipts?access_token=%s";
    }

    /** %s: discussion id, access token */
    public String getDiscussionUrl() {
        return getApiUrl() + "discussions/%s?access_token=%s";
    }

    /** GET: a join code of the discussion (%s: discussion id, access token) */
    public String getDiscussionQrCodeUrl() {
        return getApiUrl() + "discussions/%s/qrcode?access_token=%s";
    }

    /** GET: what a scanned code names (%s: its token, access token) */
    public String getQrCodeInfoUrl() {
        return getApiUrl() + "qrcodes/%s?access_token=%s";
    }

    /** POST: join with a scanned code (%s: discussion id, token, access token) */
    public String getJoinDiscussionByQrCodeUrl() {
        return getApiUrl() + "discussions/%s/members/qrcode?token=%s&access_token=%s";
    }

    /** %s: access token */
    public String getWalletUrl() {
        return getApiUrl() + "wallet?access_token=%s";
    }

    /** %s: access token */
    public String getWalletSecureCodeUrl() {
        return getApiUrl() + "wallet/secure-codes?access_token=%s";
    }

    /** %s: access token */
    public String getWalletVerifySecureCodeUrl() {
        return getApiUrl() + "wallet/secure-codes/verify?access_token=%s";
    }

    /** %s: access token */
    public String getWalletMobileUrl() {
        return getApiUrl() + "wallet/mobile?access_token=%s";
    }

    /** %s: access token */
    public String getWalletPayPasswordUrl() {
        return getApiUrl() + "wallet/pay-password?access_token=%s";
    }

    /** %s: access token */
    public String getWalletResetPayPasswordUrl() {
        return getApiUrl() + "wallet/pay-password/reset?access_token=%s";
    }

    /** %s: access token */
    public String getRedEnvelopesUrl() {
        return getApiUrl() + "wallet/red-envelopes?access_token=%s";
    }

    /** %s: transaction id, access token */
    public String getRedEnvelopeGrabUrl() {
        return getApiUrl() + "wallet/red-envelopes/%s/grab?access_token=%s";
    }

    /** %s: transaction id, access token */
    public String getRedEnvelopeGainDetailUrl() {
        return getApiUrl() + "wallet/red-envelopes/%s?access_token=%s";
    }

    /** %s: access token */
    public String getWalletTransactionsUrl() {
        return getApiUrl() + "wallet/transactions?access_token=%s";
    }

    /** %s: access token */
    public String getDiscussionsUrl() {
        return getApiUrl() + "discussions?access_token=%s";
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

    /** %s: domain id, source type, source id, parent folder id ("" for the root), access token */
    public String getDropboxFilesUrl() {
        return getApiUrl() + "dropbox/%s/%s/%s/files?parent_id=%s&access_token=%s";
    }

    /** %s: domain id, source type, source id, file id, access token */
    public String getDropboxFileUrl() {
        return getApiUrl() + "dropbox/%s/%s/%s/files/%s?access_token=%s";
    }

    /** %s: domain id, source type, source id, file id, access token */
    public String getDropboxFileContentUrl() {
        return getApiUrl() + "dropbox/%s/%s/%s/files/%s/content?access_token=%s";
    }

    /** %s: domain id, source type, source id, access token (GET; PUT {read_only}: the file permission) */
    public String getDropboxSettingsUrl() {
        return getApiUrl() + "dropbox/%s/%s/%s/settings?access_token=%s";
    }

    /** %s: media id, file kind (FileData.FileType.getString), access token */
    public String getDropboxTranslateUrl() {
        return getApiUrl() + "medias/%s/translate?type=%s&access_token=%s";
    }

    /** %s: user id, device id, access token (POST this device's push and language settings) */
    public String getDeviceSettingsUrl() {
        return getApiUrl() + "users/%s/devices/%s/settings?access_token=%s";
    }

    /** GET: the login user's discussion categories (%s: access token) */
    public String getDiscussionCategoryUrl() {
        return getApiUrl() + "discussion-categories?access_token=%s";
    }

    /** POST: save the whole category list, or add with ops=ADD (%s: access token) */
    public String getModifyDiscussionCategoryUrl() {
        return getApiUrl() + "discussion-categories?access_token=%s";
    }

    /** %s: access token, start time (-1: none), end time, page size */
    public String getBingsUrl() {
        return getApiUrl() + "bings?access_token=%s&start_time=%s&end_time=%s&size=%s";
    }

    /** %s: access token */
    public String getPostBingUrl() {
        return getApiUrl() + "bings?access_token=%s";
    }

    /** %s: bing id, access token, start time (replies delivered after it) */
    public String getBingRepliesUrl() {
        return getApiUrl() + "bings/%s/replies?access_token=%s&start_time=%s";
    }

    /** %s: bing id, action path (confirm, favor, receipts, replies/{id}/undo), access token */
    public String getBingActionUrl() {
        return getApiUrl() + "bings/%s/%s?access_token=%s";
    }

    /** %s: upload kind (MediaCenterNetManager.*_UPLOAD_TYPE), access token (POST {name, content: base64}) */
    public String getMediaUploadUrl() {
        return getApiUrl() + "medias?type=%s&access_token=%s";
    }

    /** POST: add members (%s: discussion id, access token) */
    public String getDiscussionMembersUrl() {
        return getApiUrl() + "discussions/%s/members?access_token=%s";
    }

    /** DELETE: remove a member or leave (%s: discussion id, user id, access token) */
    public String getDiscussionMemberUrl() {
        return getApiUrl() + "discussions/%s/members/%s?access_token=%s";
    }

    /** POST: hand on or claim the owner (%s: discussion id, access token) */
    public String getDiscussionOwnerUrl() {
        return getApiUrl() + "discussions/%s/owner?access_token=%s";
    }

    /** GET/POST: the owner's settings of a discussion (%s: discussion id, access token) */
    public String getDiscussionSettingsUrl() {
        return getApiUrl() + "discussions/%s/settings?access_token=%s";
    }

    /** GET: a conversation's messages (%s: participant type, participant id, start, end, limit, order, access token) */
    public String getHistoryMessagesUrl() {
        return getApiUrl() + "messages/history?participant_type=%s&participant_id=%s&start=%s&end=%s&limit=%s&order=%s&access_token=%s";
    }

    /** GET: a service app's messages to the login user (%s: app id, org code, skip, limit, access token) */
    public String getAppMessagesUrl() {
        return getApiUrl() + "apps/%s/messages?org_code=%s&skip=%s&limit=%s&access_token=%s";
    }

    /** GET: who read a discussion message or not yet (%s: delivery id, "Read" or "Unread", access token) */
    public String getMessageReadsUrl() {
        return getApiUrl() + "messages/%s/reads?type=%s&access_token=%s";
    }
}
