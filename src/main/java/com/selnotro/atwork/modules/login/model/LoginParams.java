/*
 * Holds one login attempt's form values together with the form views that attempt reports to. The
 * values are plain fields behind getters and setters. Nothing here checks or changes them.
 */
package com.selnotro.atwork.modules.login.model;

/**
 * What one login attempt sends and the form it reports to.
 */
public class LoginParams {

    private String mUsername;
    private String mPassword;
    private String mSecureCode;
    private String mOrgCode;
    /**
     * The views the outcome of this attempt updates, such as the loading dialog and the captcha
     * image.
     */
    private LoginRequestBuilder mRequestBuilder;
    /** The captcha row was showing: a failed attempt loads a new captcha. */
    private boolean mLoadCaptcha;

    public String getUsername() {
        return mUsername;
    }

    public void setUsername(String username) {
        mUsername = username;
    }

    public String getPassword() {
        return mPassword;
    }

    public void setPassword(String password) {
        mPassword = password;
    }

    public String getSecureCode() {
        return mSecureCode;
    }

    public void setSecureCode(String secureCode) {
        mSecureCode = secureCode;
    }

    public String getOrgCode() {
        return mOrgCode;
    }

    public LoginRequestBuilder getRequestBuilder() {
        return mRequestBuilder;
    }

    public void setRequestBuilder(LoginRequestBuilder requestBuilder) {
        mRequestBuilder = requestBuilder;
    }

    public boolean isLoadCaptcha() {
        return mLoadCaptcha;
    }

    /**
     * Writes the same flag that isLoadCaptcha returns. There is no separate visibility field.
     */
    public void setSecureCodeVisible(boolean secureCodeVisible) {
        mLoadCaptcha = secureCodeVisible;
    }
}
