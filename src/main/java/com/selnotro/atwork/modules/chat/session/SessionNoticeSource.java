package com.selnotro.atwork.modules.chat.session;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.api.sdk.app.model.LightNoticeData;
import com.selnotro.atwork.infrastructure.model.Session;
import com.selnotro.atwork.modules.common.notice.NoticeSource;
import com.selnotro.atwork.modules.discussionCategory.DiscussionHelperSessions;
import com.selnotro.atwork.modules.main.helper.MainTabHelper;
import com.selnotro.atwork.modules.main.notice.TabNoticeCache;

import java.util.Collections;
import java.util.List;

/**
 * The unread messages of the sessions list, as the sessions tab's badge (TabNoticeCache): the sum
 * of the rows' counts; a dot when only rows that show a dot (shielded sessions, the discussion
 * helper) have unread messages.
 */
public class SessionNoticeSource implements NoticeSource {

    private static final SessionNoticeSource sInstance = new SessionNoticeSource();

    public static SessionNoticeSource getInstance() {
        return sInstance;
    }

    @Override
    public String getAppId() {
        return "SESSIONS_UNREAD";
    }

    @Override
    public List<String> getTabIds() {
        return Collections.singletonList(MainTabHelper.TAB_SESSION);
    }

    /** Counts the sessions' unread messages again and hands the badge to TabNoticeCache. */
    public void refresh() {
        int total = 0;
        boolean dot = false;
        for (Session session : DiscussionHelperSessions.gather(AtworkApplication.baseContext, SessionManager.getInstance().getSessions())) {
            if (0 >= session.getUnreadNum()) {
                continue;
            }
            if (DiscussionHelperSessions.isHelper(session) || SessionManager.getInstance().isSessionShielded(session.identifier)) {
                dot = true;
            } else {
                total += session.getUnreadNum();
            }
        }
        TabNoticeCache.getInstance().registerApp(this);
        TabNoticeCache.getInstance().updateNotice(this, 0 < total ? LightNoticeData.createNum(total)
                : dot ? LightNoticeData.createPoint() : LightNoticeData.createNothing());
    }
}
