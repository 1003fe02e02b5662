/*
 * Online split of queried ids; both lists start empty, so a key missing from the reply leaves an
 * empty list.
 */
package com.selnotro.atwork.api.sdk.user.responseJson;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class OnlineStatusResponse {

    @SerializedName("online_users")
    public List<String> onlineUsers = new ArrayList<>();

    @SerializedName("offline_users")
    public List<String> offlineUsers = new ArrayList<>();
}
