package com.selnotro.atwork.manager.listener;

/**
 * Hands a result back on the main thread.
 */
public interface ResultCallback<T> {
    void onSuccess(T result);
}
