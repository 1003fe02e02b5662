/*
 * Builds the body object of a new bing through chained setters and renders it as JSON with toJson.
 */
package com.selnotro.atwork.api.sdk.bing.requestJson;

import com.google.gson.JsonObject;

/**
 * The body of a new bing: its text, or its voice (recorded at mAudioPath, uploaded to mMediaId),
 * and the sender's name and avatar.
 */
public class BingBodyRequest {

    public String mContent;

    public int mDuration;

    public String mAudioPath;

    public String mMediaId;

    public String mSenderName;

    public String mSenderAvatar;

    /**
     * Each setter returns this, so a body can be built in one chain, for example
     * newInstance().setContent(text).setSenderName(name).
     */
    public static BingBodyRequest newInstance() {
        return new BingBodyRequest();
    }

    public BingBodyRequest setContent(String content) {
        mContent = content;
        return this;
    }

    public BingBodyRequest setDuration(int duration) {
        mDuration = duration;
        return this;
    }

    public BingBodyRequest setAudioPath(String audioPath) {
        mAudioPath = audioPath;
        return this;
    }

    public BingBodyRequest setSenderName(String senderName) {
        mSenderName = senderName;
        return this;
    }

    public BingBodyRequest setSenderAvatar(String senderAvatar) {
        mSenderAvatar = senderAvatar;
        return this;
    }

    /**
     * All five keys are written on every call. Unset strings are added as JSON null values, and an
     * unset duration is written as 0.
     */
    public JsonObject toJson() {
        JsonObject body = new JsonObject();
        body.addProperty("content", mContent);
        body.addProperty("duration", mDuration);
        body.addProperty("media_id", mMediaId);
        body.addProperty("sender_name", mSenderName);
        body.addProperty("sender_avatar", mSenderAvatar);
        return body;
    }
}
