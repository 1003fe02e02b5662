package com.selnotro.atwork.manager.model;

import android.widget.TextView;

/**
 * A request for a user's display name: whose (user, domain, and the discussion it is shown in)
 * and the view that shows it. RequestExecutor runs it.
 */
public class AvatarRequestBuilder {

    public String mUserId;

    public String mDomainId;

    public String mDiscussionId;

    public TextView mNameView;

    public static AvatarRequestBuilder newInstance() {
        return new AvatarRequestBuilder();
    }

    public AvatarRequestBuilder setUserId(String userId) {
        mUserId = userId;
        return this;
    }

    public AvatarRequestBuilder setDomainId(String domainId) {
        mDomainId = domainId;
        return this;
    }

    public AvatarRequestBuilder setDiscussionId(String discussionId) {
        mDiscussionId = discussionId;
        return this;
    }

    public AvatarRequestBuilder setNameView(TextView nameView) {
        mNameView = nameView;
        return this;
    }

    /** A format with one %s for the name, for titles such as "Bob sent a bing"; null shows the name alone. */
    public String mTitleFormat;

    public AvatarRequestBuilder setTitleFormat(String titleFormat) {
        mTitleFormat = titleFormat;
        return this;
    }

    /** The organization whose employee record names the user (internal discussions). */
    public String mOrgId;

    public AvatarRequestBuilder setOrgId(String orgId) {
        mOrgId = orgId;
        return this;
    }
}
