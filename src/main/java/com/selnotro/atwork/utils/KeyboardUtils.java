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

    public static void hideSoftInput(android.app.Activity activity, android.view.View view) {
        if (null == activity || null == view) {
            return;
        }
        android.view.inputmethod.InputMethodManager manager = (android.view.inputmethod.InputMethodManager) activity.getSystemService(android.content.Context.INPUT_METHOD_SERVICE);
        manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
