/*
 * Sends each list of delivery ids as one local broadcast on ACTION_HIDE_MESSAGES, stored under
 * DATA_MESSAGE_IDS so that receivers read it back with the same key.
 */
package com.selnotro.atwork.utils;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.util.ArrayList;

/**
 * Local broadcasts about messages for the open screens.
 */
public class MessageBroadcastUtil {

    public static final String ACTION_HIDE_MESSAGES = "HIDE_MESSAGES";

    public static final String DATA_MESSAGE_IDS = "DATA_MESSAGE_IDS";

    public static void broadcastHiddenMessages(Context context, ArrayList<String> deliveryIds) {
        Intent intent = new Intent(ACTION_HIDE_MESSAGES);
        intent.putStringArrayListExtra(DATA_MESSAGE_IDS, deliveryIds);
        // LocalBroadcastManager delivers only inside this app's process, to receivers registered
        // for that action.
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
}
