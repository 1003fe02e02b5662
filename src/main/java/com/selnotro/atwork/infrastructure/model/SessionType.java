package com.selnotro.atwork.infrastructure.model;

/**
 * What a conversation is with: a user, a discussion (group), a service app, a light app, or the
 * system's notices, or a VoIP meeting.
 */
public enum SessionType {
    User, Discussion, Service, LightApp, Notice, Meeting;

    /** A service app or a light app. */
    public boolean isApp() {
        return Service == this || LightApp == this;
    }
}
