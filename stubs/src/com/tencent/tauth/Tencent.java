package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

/**
 * Stand-in for the QQ open SDK's entry (com.tencent.tauth.Tencent, served by no registry), with
 * the members the app calls. There is no QQ client here: a share is kept as the last request
 * (target and the bundle the app built) and answered as completed.
 */
public class Tencent {

    public static final String TARGET_QQ = "QQ";
    public static final String TARGET_QZONE = "QZONE";

    private static String sLastTarget;
    private static Bundle sLastParams;

    private final String mAppId;

    private Tencent(String appId) {
        mAppId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    public String getAppId() {
        return mAppId;
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        share(TARGET_QQ, params, listener);
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        share(TARGET_QZONE, params, listener);
    }

    private static synchronized void share(String target, Bundle params, IUiListener listener) {
        sLastTarget = target;
        sLastParams = new Bundle(params);
        listener.onComplete(null);
    }

    /** The target of the last share (TARGET_QQ or TARGET_QZONE), or null. */
    public static synchronized String getLastTarget() {
        return sLastTarget;
    }

    /** The bundle of the last share, or null. */
    public static synchronized Bundle getLastParams() {
        return sLastParams;
    }
}
