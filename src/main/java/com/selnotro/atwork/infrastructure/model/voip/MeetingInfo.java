package com.selnotro.atwork.infrastructure.model.voip;

import java.io.Serializable;

/**
 * Where a meeting was started from: a one-to-one call with a user, or a group (discussion).
 */
public class MeetingInfo implements Serializable {

    public enum Type {
        USER, DISCUSSION
    }

    public Type mType;

    /** The peer's user id or the discussion id. */
    public String mId;

    public MeetingInfo() {
    }

    public MeetingInfo(Type type, String id) {
        mType = type;
        mId = id;
    }
}
