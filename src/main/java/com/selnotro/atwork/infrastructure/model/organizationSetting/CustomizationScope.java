package com.selnotro.atwork.infrastructure.model.organizationSetting;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One grant of an organization's customized function: the position paths (or path + user id)
 * it is open to; an empty list opens it to everyone with a position.
 */
public class CustomizationScope {

    @SerializedName("scopes")
    public List<String> mScopes;

    public List<String> getScopes() {
        return mScopes;
    }
}
