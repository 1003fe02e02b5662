package com.selnotro.atwork.services.receivers;

/**
 * The server's clock as last reported by the message connection (ImSocketService), in ms; 0
 * until the server first answered.
 */
public class ServerTimeReceiver {

    public static volatile long sServerTime = 0;

    public static void onServerTime(long serverTime) {
        sServerTime = serverTime;
    }
}
