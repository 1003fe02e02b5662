/*
 * Collects the fields of a new bing through chained setters and renders the request JSON in
 * toJson, nesting the body that BingBodyRequest builds. The setters only store values and all
 * defaulting happens in toJson, so the fields can be filled in any order before rendering.
 */
package com.selnotro.atwork.api.sdk.bing.requestJson;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.List;

/**
 * A new bing as the server takes it: who sends it, to whom (participants), where from (a user or
 * a discussion), its kind (BING_TEXT or BING_VOICE), links, attachments and body.
 */
public class PostBingRequest {

    public String mCreatorId;
    public String mCreatorDomainId;
    public String mCreatorType;
    public List<String> mParticipants;
    /**
     * Hyperlinks and attachments start as empty arrays, so a request without them still sends both
     * keys as [].
     */
    public JsonArray mHyperlinks = new JsonArray();
    public JsonArray mAttachments = new JsonArray();
    public boolean mTextMode = true;
    public String mBingType;
    public BingBodyRequest mBody;
    public String mSourceType;
    public String mSourceId;
    public String mSourceDomainId;

    public static PostBingRequest newInstance() {
        return new PostBingRequest();
    }

    public PostBingRequest setCreatorId(String creatorId) {
        mCreatorId = creatorId;
        return this;
    }

    public PostBingRequest setCreatorDomainId(String creatorDomainId) {
        mCreatorDomainId = creatorDomainId;
        return this;
    }

    public PostBingRequest setCreatorType(String creatorType) {
        mCreatorType = creatorType;
        return this;
    }

    /**
     * The list is kept as given and read only when toJson runs, so any changes made to it before
     * then are sent.
     */
    public PostBingRequest setParticipants(List<String> participants) {
        mParticipants = participants;
        return this;
    }

    public PostBingRequest setHyperlinks(JsonArray hyperlinks) {
        mHyperlinks = hyperlinks;
        return this;
    }

    public PostBingRequest setAttachments(JsonArray attachments) {
        mAttachments = attachments;
        return this;
    }

    public PostBingRequest setTextMode(boolean textMode) {
        mTextMode = textMode;
        return this;
    }

    public PostBingRequest setBingType(String bingType) {
        mBingType = bingType;
        return this;
    }

    public PostBingRequest setBody(BingBodyRequest body) {
        mBody = body;
        return this;
    }

    public PostBingRequest setSourceType(String sourceType) {
        mSourceType = sourceType;
        return this;
    }

    public PostBingRequest setSourceId(String sourceId) {
        mSourceId = sourceId;
        return this;
    }

    public PostBingRequest setSourceDomainId(String sourceDomainId) {
        mSourceDomainId = sourceDomainId;
        return this;
    }

    /**
     * Every key is written on each call; unset strings such as source_id go out as JSON null.
     */
    public JsonObject toJson() {
        JsonObject request = new JsonObject();
        request.addProperty("creator_id", mCreatorId);
        request.addProperty("creator_domain_id", mCreatorDomainId);
        request.addProperty("creator_type", mCreatorType);
        JsonArray participants = new JsonArray();
        // A null participant list becomes an empty array rather than a missing key; the ids are
        // copied into a fresh array on each call.
        if (null != mParticipants) {
            mParticipants.forEach(participants::add);
        }
        request.add("participants", participants);
        request.add("hyperlinks", mHyperlinks);
        request.add("attachments", mAttachments);
        request.addProperty("bing_type", mBingType);
        request.addProperty("source_type", mSourceType);
        request.addProperty("source_id", mSourceId);
        request.addProperty("source_domain_id", mSourceDomainId);
        // Without a body, the key still carries an empty object.
        request.add("body", null == mBody ? new JsonObject() : mBody.toJson());
        return request;
    }
}
