/*
 * Shares an article to QQ through the Tencent SDK. Each call creates a Tencent instance from the
 * configured app id and fills a Bundle with the title, summary, target link, optional cover image
 * and app name. The Bundle then goes to shareToQQ along with a new ShareListener.
 */
package com.selnotro.atwork.manager.share;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.infrastructure.model.share.ExternalShareType;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.ArticleItem;
import com.selnotro.atwork.infrastructure.support.AppConfig;
import com.selnotro.atwork.infrastructure.utils.AppInfoUtils;
import com.selnotro.atwork.manager.ShareListener;
import com.selnotro.atwork.modules.chat.article.ArticleOpener;
import com.tencent.tauth.Tencent;

public class QqShare implements ExternalShareType {

    private Tencent mTencent;
    /**
     * Activity the share is launched from; it is also used to look up the app name sent with the
     * share.
     */
    private Activity mActivity;

    public QqShare(Activity activity) {
        this.mActivity = activity;
    }

    @Override
    public void share(ArticleItem articleItem) {

        // A new instance is created on every share() call, so the field only holds the one from
        // the latest call.
        mTencent = Tencent.createInstance(AppConfig.QQ_APP_ID, AtworkApplication.baseContext);

        final Bundle params = new Bundle();
        params.putInt("req_type", 1);
        params.putString("title", articleItem.title);
        String summay = articleItem.summary;

        // A null or empty summary becomes "", so the bundle always carries a summary string.
        if (TextUtils.isEmpty(articleItem.summary)) {
            summay = "";
        }

        params.putString("summary", summay);
        // links without a scheme are shared as http
        if (!articleItem.url.startsWith("http") && !articleItem.url.startsWith("https")) {
            params.putString("targetUrl", "http://" + articleItem.url);

        } else {
            params.putString("targetUrl", articleItem.url);
        }

        String coverUrl = ArticleOpener.getArticleCoverUrl(articleItem);
        // When the article has no cover, imageUrl is left out of the bundle entirely.
        if (!TextUtils.isEmpty(coverUrl)) {
            params.putString("imageUrl", coverUrl);
        }

        params.putString("appName", AppInfoUtils.getAppName(mActivity));

        mTencent.shareToQQ(mActivity, params, new ShareListener());
    }
}
