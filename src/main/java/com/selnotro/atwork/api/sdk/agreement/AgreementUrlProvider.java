/*
 * Builds the address of the user agreement page by filling the agreement URL pattern with the
 * app's configured domain id, not the login user's domain.
 */
package com.selnotro.atwork.api.sdk.agreement;

import android.content.Context;

import com.selnotro.atwork.api.sdk.UrlConstantManager;
import com.selnotro.atwork.infrastructure.support.AppConfig;

/**
 * Where the domain's user agreement page is.
 */
public class AgreementUrlProvider {

    public static String getAgreementUrl(Context context) {
        return String.format(UrlConstantManager.getInstance().getAgreementUrl(), AppConfig.DOMAIN_ID);
    }
}
