package com.selnotro.atwork.modules.chat.article;

import android.content.Context;
import android.widget.TextView;

/**
 * Chat events for the screens: the sessions list and the chat screen reload through ChatRefresher.
 */
public class ChatEventHelper {

    public static void refreshSessionList() {
        ChatRefresher.refreshSessions();
    }

    public static void notifyChatRefresh(Context context) {
        ChatRefresher.refresh();
    }

    /** Shows an organization notice as the session's last message. */
    public static void showOrgNotifyContent(TextView textView, String content) {
        textView.setText(content);
    }
}
