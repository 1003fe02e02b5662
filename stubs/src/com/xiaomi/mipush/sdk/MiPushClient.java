package com.xiaomi.mipush.sdk;

import android.content.Context;

/**
 * Stand-in for Xiaomi's MiPush client (not served by any registry): records the registration;
 * no push service is reached.
 */
public class MiPushClient {

    public static String sRegisteredAppId;
    public static String sRegisteredAppKey;

    public static void registerPush(Context context, String appId, String appKey) {
        sRegisteredAppId = appId;
        sRegisteredAppKey = appKey;
    }
}
