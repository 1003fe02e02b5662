package com.selnotro.atwork.utils;

import android.text.TextUtils;

import com.selnotro.atwork.infrastructure.model.Session;

/**
 * Texts of the sessions list.
 */
public class KeyboardUtils {

    /** A session's title: its name, else its identifier. */
    public static String getSessionTitle(Session session) {
        return TextUtils.isEmpty(session.name) ? session.identifier : session.name;
    }

    /** The last message line of a session, on one line. */
    public static CharSequence formatLastMessage(Session session, String lastMessageText) {
        return null == lastMessageText ? "" : lastMessageText.replace('\n', ' ');
    }
}
