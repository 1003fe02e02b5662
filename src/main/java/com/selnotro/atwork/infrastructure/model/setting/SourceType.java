package com.selnotro.atwork.infrastructure.model.setting;

import com.selnotro.atwork.infrastructure.model.SessionType;

/**
 * What a local setting belongs to: a one-to-one chat, a discussion or an app.
 */
public enum SourceType {
    USER, DISCUSSION, APP;

    public static SourceType valueOf(SessionType sessionType) {
        if (SessionType.User == sessionType) {
            return USER;
        }
        if (SessionType.Discussion == sessionType) {
            return DISCUSSION;
        }
        return APP;
    }
}
