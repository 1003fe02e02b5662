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
}
