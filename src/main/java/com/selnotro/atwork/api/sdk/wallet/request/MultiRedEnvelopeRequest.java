/*
 * Builds the body of a red envelope sent to several discussions at once. Rule, amount, count, pay
 * password and greeting serialize under their JSON names, and setDiscussionList converts each
 * Discussion into a small object with id, domain_id and name for the discussions array. The
 * Discussion list itself is kept alongside but is transient, so Gson never sends it.
 */
package com.selnotro.atwork.api.sdk.wallet.request;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import com.selnotro.atwork.infrastructure.model.discussion.Discussion;
import com.selnotro.atwork.infrastructure.model.wallet.RedEnvelopeRule;

import java.util.ArrayList;
import java.util.List;

/**
 * The same red envelope into each of several discussions; amount and count are per discussion.
 */
public class MultiRedEnvelopeRequest {

    @SerializedName("rule")
    public RedEnvelopeRule mRule;

    @SerializedName("amount")
    public long mAmount;

    @SerializedName("count")
    public int mCount;

    @SerializedName("password")
    public String mPassword;

    @SerializedName("congratulations")
    public String mCongratulations;

    /** The discussions as the server takes them: id, domain_id, name. */
    @SerializedName("discussions")
    public JsonArray mDiscussions = new JsonArray();

    /**
     * Transient, so it stays out of the JSON; only setDiscussionList keeps it matched to
     * mDiscussions, and assigning this field directly leaves the sent array unchanged.
     */
    public transient List<Discussion> mDiscussionList = new ArrayList<>();

    public static MultiRedEnvelopeRequest create() {
        return new MultiRedEnvelopeRequest();
    }

    public MultiRedEnvelopeRequest setRule(RedEnvelopeRule rule) {
        mRule = rule;
        return this;
    }

    public MultiRedEnvelopeRequest setAmount(long amount) {
        mAmount = amount;
        return this;
    }

    public MultiRedEnvelopeRequest setCount(int count) {
        mCount = count;
        return this;
    }

    public MultiRedEnvelopeRequest setPassword(String password) {
        mPassword = password;
        return this;
    }

    public MultiRedEnvelopeRequest setCongratulations(String congratulations) {
        mCongratulations = congratulations;
        return this;
    }

    public MultiRedEnvelopeRequest setDiscussionList(List<Discussion> discussionList) {
        mDiscussionList = discussionList;
        // The array is rebuilt, so a second call replaces the discussions rather than adding to
        // them; e.g. two discussions give a two-element array. A null list throws
        // NullPointerException in the loop below.
        mDiscussions = new JsonArray();
        for (Discussion discussion : discussionList) {
            JsonObject json = new JsonObject();
            json.addProperty("id", discussion.id);
            json.addProperty("domain_id", discussion.mDomainId);
            json.addProperty("name", discussion.mName);
            mDiscussions.add(json);
        }
        return this;
    }
}
