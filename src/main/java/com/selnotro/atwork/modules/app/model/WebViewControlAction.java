package com.selnotro.atwork.modules.app.model;

import com.selnotro.atwork.infrastructure.model.app.LightApp;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.ArticleItem;
import java.io.Serializable;

/**
 * What a web page screen shows: the URL, a title, and how the page is framed.
 */
public class WebViewControlAction implements Serializable {

    public String mUrl;
    public String mTitle;
    public boolean mNeedShare = true;
    public boolean mHideTitle = false;
    public boolean mFullScreen = false;

    public static WebViewControlAction newAction() {
        return new WebViewControlAction();
    }

    public WebViewControlAction setUrl(String url) {
        mUrl = url;
        return this;
    }

    public WebViewControlAction setTitle(String title) {
        mTitle = title;
        return this;
    }

    public WebViewControlAction setNeedShare(boolean needShare) {
        mNeedShare = needShare;
        return this;
    }

    public WebViewControlAction setHideTitle(boolean hideTitle) {
        mHideTitle = hideTitle;
        return this;
    }

    public WebViewControlAction setFullScreen(boolean fullScreen) {
        mFullScreen = fullScreen;
        return this;
    }

    public boolean mShowMenu = true;

    /** The page's title bar has its more menu. */
    public WebViewControlAction setShowMenu(boolean showMenu) {
        mShowMenu = showMenu;
        return this;
    }

    // article and light app pages

    /** The app whose page this is (its VPN check and offline package). */
    public String mAppId;

    /** The article the page shows, for sharing it. */
    public ArticleItem mArticleItem;

    public LightApp mLightApp;

    public WebViewControlAction setAppId(String appId) {
        mAppId = appId;
        return this;
    }

    public WebViewControlAction setArticleItem(ArticleItem articleItem) {
        mArticleItem = articleItem;
        return this;
    }

    public WebViewControlAction setLightApp(LightApp lightApp) {
        mLightApp = lightApp;
        return this;
    }
}
