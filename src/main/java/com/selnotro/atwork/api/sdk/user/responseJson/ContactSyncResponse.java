package com.selnotro.atwork.api.sdk.user.responseJson;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import com.selnotro.atwork.api.sdk.model.BasicResponseJSON;

import java.util.List;

/** The login user's starred contacts, as the server sends them. */
public class ContactSyncResponse extends BasicResponseJSON {

    @SerializedName("result")
    public List<JsonObject> contacts;
}
