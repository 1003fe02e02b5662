package com.selnotro.atwork.infrastructure.model;

/**
 * The account the IES single sign-on service hands to the app for auto-login.
 */
public class IES {

    public String iesAccountName;

    public String iesPassword;
}
