/*
 * Shares an article's link to the WeChat timeline by giving WeChatShare the timeline scene.
 */
package com.selnotro.atwork.manager.share;

import android.app.Activity;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

/**
 * Shares an article to the WeChat timeline.
 */
public class WeChatTimelineShare extends WeChatShare {

    public WeChatTimelineShare(Activity activity) {
        super(activity);
    }

    @Override
    int getScene() {
        // The timeline scene, as opposed to the chat scene of WeChatSessionShare.
        return SendMessageToWX.Req.WXSceneTimeline;
    }
}
