package com.selnotro.atwork.api.sdk;

/**
 * Result of a request that returns nothing but success or an error code and message.
 */
public interface ApiCallback {

    void onSuccess();

    void onFailure(int errorCode, String errorMsg);
}
