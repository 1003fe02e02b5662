package com.selnotro.atwork.infrastructure.model.app.appEnum;

import com.google.gson.annotations.SerializedName;

/**
 * The kinds of app: a web page (light app), an Android package (native), a chat service, one of
 * this app's own screens (system) or a built-in local app (mail).
 */
public enum AppType {
    @SerializedName("LIGHT_APP")
    LightApp,

    @SerializedName("NATIVE_APP")
    NativeApp,

    @SerializedName("SERVICE_APP")
    ServiceApp,

    @SerializedName("SYSTEM_APP")
    SystemApp,

    @SerializedName("LOCAL_APP")
    LocalApp
}
