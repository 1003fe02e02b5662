/*
 * Shares an article's link to a WeChat chat: it only picks the scene, and WeChatShare builds and
 * sends the page.
 */
package com.selnotro.atwork.manager.share;

import android.app.Activity;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

/**
 * Shares an article to a WeChat chat.
 */
public class WeChatSessionShare extends WeChatShare {

    public WeChatSessionShare(Activity activity) {
        super(activity);
    }

    @Override
    int getScene() {
        // The chat scene, as opposed to the timeline scene of WeChatTimelineShare.
        return SendMessageToWX.Req.WXSceneSession;
    }
}
