/*
 * Body of the online query: the user ids, sent under user_ids.
 */
package com.selnotro.atwork.api.sdk.user.requestJson;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class OnlineListRequest {

    @SerializedName("user_ids")
    public List<String> userIds;
}
