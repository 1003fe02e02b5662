package com.selnotro.atwork.infrastructure.model.app;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import com.selnotro.atwork.infrastructure.model.app.appEnum.AppType;
import com.selnotro.atwork.infrastructure.model.app.appEnum.DistributeMode;

import java.io.Serializable;

/**
 * An app of the user's organization. Its kind is the subclass (LightApp, NativeApp, ServiceApp,
 * SystemApp, LocalApp); two apps are equal when their ids are.
 */
public abstract class App implements Serializable {

    private static final Gson sGson = new Gson();

    @SerializedName("app_id")
    public String mAppId;

    @SerializedName("name")
    public String mAppName;

    /** A shorter name to show, if the app has one. */
    @SerializedName("show_name")
    public String mShowName;

    @SerializedName("org_code")
    public String mOrgId;

    @SerializedName("domain_id")
    public String mDomainId;

    /** The icon's media id or URL. */
    @SerializedName("icon")
    public String mAvatar;

    @SerializedName("group")
    public String mGroup;

    @SerializedName("type")
    public AppType mAppType;

    @SerializedName("distribute_mode")
    public DistributeMode mDistributeMode;

    public String getTitle() {
        return TextUtils.isEmpty(mShowName) ? mAppName : mShowName;
    }

    /** The app of a server reply, as the subclass its type names; null for an unknown type. */
    public static App fromJson(JsonObject json) {
        AppType type = sGson.fromJson(json.get("type"), AppType.class);
        if (null == type) {
            return null;
        }
        switch (type) {
            case LightApp:
                return sGson.fromJson(json, LightApp.class);
            case NativeApp:
                return sGson.fromJson(json, NativeApp.class);
            case ServiceApp:
                return sGson.fromJson(json, ServiceApp.class);
            case SystemApp:
                return sGson.fromJson(json, SystemApp.class);
            case LocalApp:
                return sGson.fromJson(json, LocalApp.class);
            default:
                return null;
        }
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof App && null != mAppId && mAppId.equals(((App) o).mAppId);
    }

    @Override
    public int hashCode() {
        return null == mAppId ? 0 : mAppId.hashCode();
    }
}
