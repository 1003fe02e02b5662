package com.selnotro.atwork.modules.bing.manager;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.selnotro.atwork.infrastructure.BaseApplication;
import com.selnotro.atwork.modules.bing.model.BingRoom;

import java.util.List;

/**
 * Tells the bing screens that the stored bings changed, and keeps the list screen's rooms until
 * they are stale.
 */
public class BingManager {

    public static final String ACTION_REFRESH_BING_LIST = "ACTION_REFRESH_BING_LIST";

    public static final String ACTION_REFRESH_BING_BADGE = "ACTION_REFRESH_BING_BADGE";

    private static volatile List<BingRoom> sCachedRooms;

    public static List<BingRoom> getCachedRooms() {
        return sCachedRooms;
    }

    public static void setCachedRooms(List<BingRoom> rooms) {
        sCachedRooms = rooms;
    }

    public static void clearCache() {
        sCachedRooms = null;
    }

    /** The list reloads and the badge recounts. */
    public static void refresh() {
        send(ACTION_REFRESH_BING_LIST);
        refreshBadge();
    }

    public static void refreshBadge() {
        send(ACTION_REFRESH_BING_BADGE);
    }

    /** A bing's state changed (confirmed, starred, replied): the cached rooms are stale. */
    public static void notifyBingChanged() {
        clearCache();
        refresh();
    }

    public static void release() {
        clearCache();
    }

    private static void send(String action) {
        LocalBroadcastManager.getInstance(BaseApplication.baseContext).sendBroadcast(new Intent(action));
    }
}
