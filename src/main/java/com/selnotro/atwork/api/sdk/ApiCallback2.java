package com.selnotro.atwork.api.sdk;

/**
 * Result of a request that returns data: the data on success, else an error code and message.
 */
public interface ApiCallback2<T> {

    void onSuccess(T data);

    void onFailure(int errorCode, String errorMsg);
}
