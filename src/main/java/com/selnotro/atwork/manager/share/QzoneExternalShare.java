/*
 * Shares an article to Qzone through the Tencent SDK, building the request much like the QQ share.
 * It creates a Tencent instance per call and fills a Bundle with title, summary and target link.
 * Unlike the QQ share, the cover goes in as a string list and no app name is sent. The Bundle is
 * passed to shareToQzone with a new ShareListener.
 */
package com.selnotro.atwork.manager.share;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.infrastructure.model.share.ExternalShareType;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.ArticleItem;
import com.selnotro.atwork.infrastructure.support.AppConfig;
import com.selnotro.atwork.manager.ShareListener;
import com.selnotro.atwork.modules.chat.article.ArticleOpener;
import com.tencent.tauth.Tencent;

import java.util.ArrayList;

public class QzoneExternalShare implements ExternalShareType {

    private Tencent mTencent;
    private Activity mActivity;

    public QzoneExternalShare(Activity activity) {
        this.mActivity = activity;
    }

    @Override
    public void share(ArticleItem articleItem) {

        // A new instance is created on every share() call, replacing any earlier one in the field.
        mTencent = Tencent.createInstance(AppConfig.QQ_APP_ID, AtworkApplication.baseContext);

        Bundle params = new Bundle();
        params.putInt("req_type", 1);
        params.putString("title", articleItem.title);
        String summay = articleItem.summary;

        // A null or empty summary is sent as "" rather than omitted.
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

        ArrayList<String> coverList = new ArrayList<>();
        String coverUrl = ArticleOpener.getArticleCoverUrl(articleItem);
        if (!TextUtils.isEmpty(coverUrl)) {
            coverList.add(coverUrl);


        }
        // imageUrl is always set here as a list, holding either the one cover url or nothing when
        // the article has no cover.
        params.putStringArrayList("imageUrl", coverList);


        params.putInt("cflag", 1);

        mTencent.shareToQzone(mActivity, params, new ShareListener());

    }
}
