package com.selnotro.atwork.infrastructure.model.bing;

/**
 * A contact found by a bing search, with the number of bings exchanged with them.
 */
public class BingWithContactSearch {

    public String mId;

    public String mDomainId;

    public String mName;

    public int mCount;

    public String getId() {
        return mId;
    }

    public String getDomainId() {
        return mDomainId;
    }
}
