/*
 * Callbacks for screen-on, screen-off and user-present events, one method each.
 */
package com.selnotro.atwork.listener;

public interface ScreenStateListener {

    void onScreenOn();

    void onScreenOff();

    void onScreenUserPresent();
}
