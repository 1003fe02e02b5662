/*
 * Forwards screen-on, screen-off and user-present broadcasts to a ScreenStateListener and ignores
 * all other actions.
 */
package com.selnotro.atwork.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.selnotro.atwork.listener.ScreenStateListener;

public class ScreenReceiver extends BroadcastReceiver {

    /**
     * May be null. Each branch checks for it, so a receiver built with null ignores every
     * broadcast.
     */
    private ScreenStateListener screenListener;

    public ScreenReceiver(ScreenStateListener screenListener) {
        this.screenListener = screenListener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (Intent.ACTION_SCREEN_ON.equals(action)) {
            if (screenListener != null) {
                screenListener.onScreenOn();
            }
        } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
            if (screenListener != null) {
                screenListener.onScreenOff();
            }
        } else if (Intent.ACTION_USER_PRESENT.equals(action)) {
            if (screenListener != null) {
                screenListener.onScreenUserPresent();
            }
        }
    }
}
