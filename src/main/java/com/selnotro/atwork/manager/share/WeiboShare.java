/*
 * Shares an article to the Weibo client through a plain-text ACTION_SEND intent carrying the title
 * and the link, and shows a toast when Weibo is not installed.
 */
package com.selnotro.atwork.manager.share;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;

import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.model.share.ExternalShareType;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.ArticleItem;
import com.selnotro.atwork.utils.ToastUtil;

/**
 * Shares an article's title and link to the Weibo client (as plain text).
 */
public class WeiboShare implements ExternalShareType {

    /**
     * Package the send intent is limited to, so that no chooser appears.
     */
    static final String WEIBO_PACKAGE = "com.sina.weibo";

    private final Activity mActivity;

    public WeiboShare(Activity activity) {
        mActivity = activity;
    }

    @Override
    public void share(ArticleItem articleItem) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        // Title and url joined by a single space, e.g. a title "Weekly" gives "Weekly " followed
        // by the url.
        intent.putExtra(Intent.EXTRA_TEXT, articleItem.title + " " + articleItem.url);
        intent.setPackage(WEIBO_PACKAGE);
        try {
            mActivity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            ToastUtil.showToast(mActivity.getString(R.string.share_weibo_not_installed));
        }
    }
}
