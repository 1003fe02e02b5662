package com.selnotro.atwork.modules.discussionCategory;

import android.content.Context;

import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.model.Session;
import com.selnotro.atwork.infrastructure.model.SessionType;
import com.selnotro.atwork.infrastructure.shared.AgreementSettings;

import java.util.ArrayList;
import java.util.List;

/**
 * The discussion helper session of the sessions list: with the helper switched on, the sessions of
 * discussions show as this one row (where the most recent of them stood); it opens them grouped by
 * category.
 */
public class DiscussionHelperSessions {

    public static final String HELPER_ID = "discussion_conversations_helper";

    public static boolean isHelper(Session session) {
        return HELPER_ID.equals(session.identifier);
    }

    /** The list as the sessions tab shows it. */
    public static List<Session> gather(Context context, List<Session> sessions) {
        if (!AgreementSettings.getInstance().isDiscussionHelperEnabled(context)) {
            return sessions;
        }
        List<Session> shown = new ArrayList<>();
        Session helper = null;
        for (Session session : sessions) {
            if (SessionType.Discussion != session.type) {
                shown.add(session);
                continue;
            }
            if (null == helper) {
                helper = new Session();
                helper.identifier = HELPER_ID;
                helper.type = SessionType.Notice;
                helper.name = context.getString(R.string.discussion_helper);
                helper.lastTimestamp = session.lastTimestamp;
                helper.lastMessageText = session.name + ": " + (null == session.lastMessageText ? "" : session.lastMessageText);
                shown.add(helper);
            }
            helper.unread += session.unread;
        }
        return shown;
    }
}
