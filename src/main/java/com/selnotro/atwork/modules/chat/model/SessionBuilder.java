package com.selnotro.atwork.modules.chat.model;

import com.selnotro.atwork.infrastructure.model.Session;
import com.selnotro.atwork.infrastructure.model.SessionType;
import com.selnotro.atwork.infrastructure.model.ShowListItem;
import com.selnotro.atwork.infrastructure.model.app.App;

/**
 * What a chat is opened with: the other party (a user, a discussion, an app) as a session to
 * enter (SessionManager.enterSession).
 */
public class SessionBuilder {

    private SessionType mSessionType = SessionType.User;

    private String mIdentifier;

    private String mName;

    private String mDomainId;

    private String mOrgId;

    public static SessionBuilder newBuilder() {
        return new SessionBuilder();
    }

    /** A session with a user, discussion or app, named as the item is shown. */
    public static SessionBuilder create(SessionType sessionType, ShowListItem item) {
        return newBuilder().setSessionType(sessionType).setIdentifier(item.getId()).setName(item.getTitle()).setDomainId(item.getDomainId());
    }

    public SessionBuilder setSessionType(SessionType sessionType) {
        mSessionType = sessionType;
        return this;
    }

    public SessionBuilder setIdentifier(String identifier) {
        mIdentifier = identifier;
        return this;
    }

    public SessionBuilder setName(String name) {
        mName = name;
        return this;
    }

    public SessionBuilder setDomainId(String domainId) {
        mDomainId = domainId;
        return this;
    }

    public SessionBuilder setOrgId(String orgId) {
        mOrgId = orgId;
        return this;
    }

    public String getIdentifier() {
        return mIdentifier;
    }

    /** A new session of this kind with no messages yet. */
    public Session build() {
        Session session = new Session();
        session.type = mSessionType;
        session.identifier = mIdentifier;
        session.name = mName;
        session.mDomainId = mDomainId;
        session.orgId = mOrgId;
        return session;
    }

    /** A session with an app (an app is no ShowListItem), named by the app's title. */
    public static SessionBuilder create(SessionType sessionType, App app) {
        return newBuilder().setSessionType(sessionType).setIdentifier(app.mAppId).setName(app.getTitle()).setDomainId(app.mDomainId);
    }

    public String getOrgId() {
        return mOrgId;
    }
}
