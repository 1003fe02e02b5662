package com.selnotro.atwork.infrastructure.model.share;

import com.selnotro.atwork.infrastructure.newmessage.post.chat.ArticleItem;

/**
 * Shares an article to an app outside this one.
 */
public interface ExternalShareType {

    void share(ArticleItem articleItem);

    enum ShareType {
        WXSession, WXTimeLine, QQ, QZONE, WbShare
    }
}
