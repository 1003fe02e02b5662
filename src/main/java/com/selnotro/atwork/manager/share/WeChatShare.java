/*
 * Sends an article to WeChat as a web page message. Each share builds an IWXAPI, stops with a
 * toast when WeChat is missing, wraps the article's link, title and summary into a WXMediaMessage,
 * and sends it. The only part that differs between subclasses is the scene that getScene returns.
 */
package com.selnotro.atwork.manager.share;

import android.app.Activity;
import android.text.TextUtils;

import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.model.share.ExternalShareType;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.ArticleItem;
import com.selnotro.atwork.infrastructure.support.AppConfig;
import com.selnotro.atwork.utils.ToastUtil;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * Shares an article's link as a WeChat web page, to a chat or to the timeline.
 */
abstract class WeChatShare implements ExternalShareType {

    private final Activity mActivity;

    WeChatShare(Activity activity) {
        mActivity = activity;
    }

    /** SendMessageToWX.Req.WXSceneSession or WXSceneTimeline. */
    abstract int getScene();

    @Override
    public void share(ArticleItem articleItem) {
        // A new API object on every share; the app id comes from AppConfig.
        IWXAPI api = WXAPIFactory.createWXAPI(mActivity, AppConfig.WX_APP_ID, true);
        // Without WeChat no request is built or sent; the user only sees a toast.
        if (!api.isWXAppInstalled()) {
            ToastUtil.showToast(mActivity.getString(R.string.share_wechat_not_installed));
            return;
        }
        WXWebpageObject page = new WXWebpageObject();
        page.webpageUrl = articleItem.url;
        WXMediaMessage message = new WXMediaMessage(page);
        message.title = articleItem.title;
        // A null or empty summary becomes an empty description.
        message.description = TextUtils.isEmpty(articleItem.summary) ? "" : articleItem.summary;
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // Tags the request with the current time, e.g. "webpage" followed by the millisecond
        // count.
        req.transaction = "webpage" + System.currentTimeMillis();
        req.message = message;
        // The subclass decides whether this goes to a chat or to the timeline.
        req.scene = getScene();
        api.sendReq(req);
    }
}
