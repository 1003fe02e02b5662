package com.tencent.mm.sdk.openapi;

import android.content.Intent;

/** Stand-in for the old WeChat SDK's API interface (com.tencent.mm.sdk, not served). */
public interface IWXAPI {

    boolean registerApp(String appId);

    /** @return false when the intent is not one of WeChat's callbacks */
    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
