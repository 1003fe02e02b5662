package com.selnotro.atwork.api.sdk.domain.callback;

import com.selnotro.atwork.infrastructure.model.domain.DomainSettings;

/**
 * Result of loading the domain's settings; onComplete follows either outcome.
 */
public interface DomainSettingsCallback {

    void onSuccess(DomainSettings domainSettings);

    void onFail(int errorCode, String errorMsg);

    void onComplete();
}
