package com.selnotro.atwork.modules.chat.model;

import com.selnotro.atwork.infrastructure.model.Session;
import com.selnotro.atwork.infrastructure.model.SessionType;
import com.selnotro.atwork.infrastructure.model.app.App;

/**
 * Makes the session of a conversation partner (here: an app) before its chat opens.
 */
public class SessionBuilder {

    private SessionType mType;
    private String mIdentifier;
    private String mName;
    private String mOrgId;
    private String mDomainId;

    public static SessionBuilder create(SessionType type, App app) {
        SessionBuilder builder = new SessionBuilder();
        builder.mType = type;
        builder.mIdentifier = app.mAppId;
        builder.mName = app.getTitle();
        builder.mDomainId = app.mDomainId;
        return builder;
    }

    public SessionBuilder setOrgId(String orgId) {
        mOrgId = orgId;
        return this;
    }

    public String getIdentifier() {
        return mIdentifier;
    }

    public String getOrgId() {
        return mOrgId;
    }

    public Session build() {
        Session session = new Session();
        session.type = mType;
        session.identifier = mIdentifier;
        session.name = mName;
        session.orgId = mOrgId;
        session.mDomainId = mDomainId;
        session.lastTimestamp = System.currentTimeMillis();
        return session;
    }
}
