package com.selnotro.atwork.modules.chat.model;

import com.selnotro.atwork.infrastructure.model.Session;
import com.selnotro.atwork.infrastructure.model.SessionType;
import com.selnotro.atwork.infrastructure.model.discussion.Discussion;

/**
 * Makes the session of a conversation partner before its chat opens.
 */
public class SessionBuilder {

    private SessionType mType;
    private String mIdentifier;
    private String mName;
    private String mOrgId;
    private String mDomainId;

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

    public static SessionBuilder create(SessionType type, Discussion discussion) {
        return newBuilder().setSessionType(type).setIdentifier(discussion.id).setName(discussion.mName)
                .setDomainId(discussion.mDomainId);
    }

    public static SessionBuilder newBuilder() {
        return new SessionBuilder();
    }

    public SessionBuilder setSessionType(SessionType type) {
        mType = type;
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
}
