package com.selnotro.atwork.modules.chat.fragment;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;

/**
 * The text telling why a session can't be used any more (the SESSION_INVALID notice's type).
 */
public class SessionInvalidTypeHelper {

    /** The group was dismissed. */
    public static final int TYPE_DISCUSSION_DISMISSED = 0;

    /** The login user was removed from the group. */
    public static final int TYPE_REMOVED = 1;

    /** Tells the open screens (SESSION_INVALID) that the session can't be used any more, and why (type). */
    public static void notifySessionInvalid(String sessionId, int type) {
        Intent intent = new Intent("SESSION_INVALID").putExtra("SESSION_INVALID_ID", sessionId).putExtra("SESSION_INVALID_TYPE", type);
        LocalBroadcastManager.getInstance(AtworkApplication.baseContext).sendBroadcast(intent);
    }

    public static int getMessageResId(int type) {
        if (TYPE_DISCUSSION_DISMISSED == type) {
            return R.string.session_invalid_dismissed;
        }
        if (TYPE_REMOVED == type) {
            return R.string.session_invalid_removed;
        }
        return R.string.session_invalid;
    }
}
