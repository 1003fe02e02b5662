package com.selnotro.atwork.modules.chat.article;

import android.support.v4.app.Fragment;

import com.selnotro.atwork.infrastructure.model.Session;
import com.selnotro.atwork.modules.chat.session.SessionManager;

import kotlin.jvm.functions.Function0;

/**
 * Long press on a session row: its unread state is cleared, then the caller's follow-up runs (the
 * lists refresh).
 */
public class SessionHelper {

    public static void handleSessionClick(Fragment fragment, Session session, Function0<?> onHandled) {
        SessionManager.getInstance().markSessionRead(session.identifier);
        onHandled.invoke();
    }
}
