package com.selnotro.atwork.api.sdk.app.model;

import com.google.gson.annotations.SerializedName;
import com.selnotro.atwork.api.sdk.model.BasicResponseJSON;

import java.util.List;

/**
 * The reply to installing or removing apps: which ones, and which way.
 */
public class InstallOrRemoveAppResponseJson extends BasicResponseJSON {

    @SerializedName("result")
    public Result mResult;

    public static class Result {
        @SerializedName("app_ids")
        public List<String> mAppIds;

        @SerializedName("install")
        public boolean mInstall;
    }
}
