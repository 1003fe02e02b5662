package com.selnotro.atwork.modules.chat.session;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

/**
 * Provisional copy (wt-14) until wt-5's SessionManager exists; only the member the VPN connectors
 * call. wt-5 owns this class.
 */
public class SessionManager {

    public static final String ACTION_SESSION_UPDATED = "ACTION_SESSION_UPDATED";

    private static final SessionManager sInstance = new SessionManager();

    public static SessionManager getInstance() {
        return sInstance;
    }

    /** Tells the session list that the session of this identifier changed; refresh: redraw now. */
    public void updateSession(Context context, String identifier, boolean refresh) {
        Intent intent = new Intent(ACTION_SESSION_UPDATED).putExtra("identifier", identifier).putExtra("refresh", refresh);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
}
