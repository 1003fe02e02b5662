package com.selnotro.atwork.infrastructure.support;

/**
 * Build-time switches of the app.
 */
public class AtworkConfig {

    /** When set, a changed password always logs the user out. */
    public static String FORCE_RELOGIN_CONFIG = "";

    /** Keep the login password after a change. */
    public static boolean REMEMBER_PASSWORD = false;
}
