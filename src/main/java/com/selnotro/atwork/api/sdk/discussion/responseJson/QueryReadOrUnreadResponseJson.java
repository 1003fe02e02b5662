package com.selnotro.atwork.api.sdk.discussion.responseJson;

import com.google.gson.annotations.SerializedName;
import com.selnotro.atwork.api.sdk.model.BasicResponseJSON;

import java.util.ArrayList;
import java.util.List;

/**
 * The receivers of a discussion message who read it (with the time) or have not yet.
 */
public class QueryReadOrUnreadResponseJson extends BasicResponseJSON {

    @SerializedName("result")
    public List<QueryReadUnreadResultJson> result = new ArrayList<>();

    public static class QueryReadUnreadResultJson {

        /** The receiver's user id. */
        @SerializedName("to")
        public String to;

        /** When the receiver read it (ms), 0 when unread. */
        @SerializedName("receipt_time")
        public long receiptTime;
    }
}
