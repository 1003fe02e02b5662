package com.selnotro.atwork.manager.callback;

/**
 * Gets the result of a piece of work done in the background.
 */
public interface ResultCallback<T> {
    void onSuccess(T result);
}
