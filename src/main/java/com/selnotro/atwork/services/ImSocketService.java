package com.selnotro.atwork.services;

/**
 * Provisional copy by wt-3 of wt-5's ImSocketService (the message connection): only
 * closeConnection, which the login screen calls. wt-5's file replaces this one.
 */
public class ImSocketService {

    private static volatile boolean sConnected;

    /** Closes the message connection (no-op when none is open). */
    public static synchronized void closeConnection() {
        sConnected = false;
    }
}
