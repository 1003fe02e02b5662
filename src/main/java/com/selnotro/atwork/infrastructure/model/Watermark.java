package com.selnotro.atwork.infrastructure.model;

/**
 * What a watermark setting applies to: a source (user, discussion, organization) and where.
 */
public class Watermark {

    public enum Type {SESSION, DROPBOX, DISCUSSION}

    public String mSourceId;

    public Type mType;

    /** The key of this source and place, e.g. "u1_DROPBOX". */
    public String key() {
        return mSourceId + "_" + mType;
    }

    public Watermark() {
    }

    public Watermark(String sourceId, Type type) {
        mSourceId = sourceId;
        mType = type;
    }
}
