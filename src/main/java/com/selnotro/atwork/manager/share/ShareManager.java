/*
 * Singleton factory that turns a share type into a new ExternalShareType bound to the given
 * Activity. The five supported types each map to their own share class.
 */
package com.selnotro.atwork.manager.share;

import android.app.Activity;

import com.selnotro.atwork.infrastructure.model.share.ExternalShareType;

public class ShareManager {

    private static final String TAG = "a";

    private static ShareManager instance = new ShareManager();

    public static ShareManager getInstance() {
        // The lock is the TAG string constant, and the instance is also created eagerly when the
        // class loads.
        synchronized (TAG) {

            if (instance == null) {
                instance = new ShareManager();
            }

            return instance;
        }
    }

    /**
     * A new share object is built on every call. Any type missing from the switch returns null,
     * and a null type throws NullPointerException.
     */
    public ExternalShareType createShare(Activity activity, ExternalShareType.ShareType type) {
        switch (type) {
            case WXTimeLine:
                return new WeChatTimelineShare(activity);
            case WXSession:
                return new WeChatSessionShare(activity);
            case QQ:
                return new QqShare(activity);
            case WbShare:
                return new WeiboShare(activity);
            case QZONE:
                return new QzoneExternalShare(activity);
        }

        return null;
    }
}
