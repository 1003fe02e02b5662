package com.selnotro.atwork.infrastructure.newmessage.post.chat;

import java.io.Serializable;

/**
 * One article of an article message: its page, title, summary and cover, and the organization
 * it came from.
 */
public class ArticleItem implements Serializable {

    public String id;

    public String url;

    public String title;

    public String summary;

    public String coverMediaId;

    public String mCoverUrl;

    public String contentSource;

    public DisplayMode displayMode = DisplayMode.NORMAL;

    public String mOrgCode;

    public String mOrgOwner;

    public String mOrgAvatar;

    public String mOrgName;

    public String mOrgDomainId;

    /** How the article opens: in the web view with its title bar, or full screen. */
    public enum DisplayMode {
        NORMAL, FULL_SCREEN
    }
}
