package com.selnotro.atwork.api.sdk.domain.listener;

import com.selnotro.atwork.infrastructure.model.domain.DomainSettings;

/**
 * Result of asking the server for the domain's settings, as WalletPlugin takes it.
 */
public interface DomainSettingsCallback {

    void onSuccess(DomainSettings domainSettings);

    void onNetworkUnavailable();

    void onError(int errorCode, String errorMsg);
}
