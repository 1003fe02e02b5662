package com.selnotro.atwork.api.sdk.message.model;

/**
 * One page of a service app's messages: from record skip, at most limit records.
 */
public class MessageHistoryRequest {

    public final int mSkip;

    public final int mLimit;

    public final String mOrgId;

    public final String mAppId;

    public MessageHistoryRequest(int skip, int limit, String orgId, String appId) {
        mSkip = skip;
        mLimit = limit;
        mOrgId = orgId;
        mAppId = appId;
    }
}
