package com.selnotro.atwork.api.sdk;

import android.content.Context;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.infrastructure.shared.LoginUserInfo;

/**
 * Full request URLs for the login user, built from UrlConstantManager's patterns.
 */
public class ApiConfig {

    private static final ApiConfig sInstance = new ApiConfig();

    public static ApiConfig getInstance() {
        return sInstance;
    }

    public String getOutFieldPunchUrl() {
        Context context = AtworkApplication.baseContext;
        return String.format(UrlConstantManager.getInstance().getOutFieldPunchUrl(),
                LoginUserInfo.getInstance().getLoginUserAccessToken(context));
    }

    /** %s: media id, access token */
    public String getMediaDownloadUrl() {
        return UrlConstantManager.getInstance().getMediaDownloadUrl();
    }

    /** %s: org code, app name */
    public String getOrgInviteUrl() {
        return UrlConstantManager.getInstance().getOrgInviteUrl();
    }

    /** %s: organization code, access token */
    public String getOrgVpnsUrl() {
        return UrlConstantManager.getInstance().getOrgVpnsUrl();
    }

    /** %s: media id, access token */
    public String getVpnDownloadUrl() {
        return UrlConstantManager.getInstance().getVpnDownloadUrl();
    }

    /** Register / SMS login pages; %s: the page kind. */
    public String getUrlTemplate() {
        return UrlConstantManager.getInstance().getLoginPageUrl();
    }

    /** %s: device id, device id, time. */
    public String getCaptchaUrl() {
        return UrlConstantManager.getInstance().getCaptchaUrl();
    }

    /** A dropbox file's content; %s: domain id, source type, source id, file id, access token. */
    public String getDropboxImageUrl() {
        return UrlConstantManager.getInstance().getDropboxFileContentUrl();
    }

    /** The add-friend page; %s: user id, domain id */
    public String getAddFriendUrl() {
        return UrlConstantManager.getInstance().getApiUrl() + "friends/add?user_id=%s&domain_id=%s";
    }

    /** The page that invites people to the app. */
    public String getInviteUrl() {
        return UrlConstantManager.getInstance().getApiUrl() + "invite";
    }

    /** The page of the friend applies received. */
    public String getNewFriendUrl() {
        return UrlConstantManager.getInstance().getApiUrl() + "friends/applies";
    }

    /** An organization's manage page; %s: org code. */
    public String getOrgManageUrl() {
        return UrlConstantManager.getInstance().getApiUrl() + "organizations/%s/manage";
    }
}
