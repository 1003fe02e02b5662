package com.selnotro.atwork.infrastructure.utils;

/**
 * Whether the gesture lock screen is up.
 */
public class ScreenLockState {

    public static volatile boolean locked = false;
}
