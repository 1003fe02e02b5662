package com.sangfor.ssl;

/**
 * Stand-in for the Sangfor SSL VPN SDK's SFException (not served by any registry).
 */
public class SFException extends Exception {

    public SFException(String message) {
        super(message);
    }
}
