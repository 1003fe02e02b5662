package com.selnotro.atwork.modules.login.listener;

/**
 * Outcome of a login request, on the main thread.
 */
public interface LoginCallback {

    /** sessionId: the access token issued; isFirstLogin: the server asks for the first-login steps. */
    void onSuccess(String sessionId, boolean isFirstLogin);

    void onFailure(int code, String reason);
}
