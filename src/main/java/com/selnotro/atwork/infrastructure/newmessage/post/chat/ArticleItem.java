package com.selnotro.atwork.infrastructure.newmessage.post.chat;

import com.selnotro.atwork.infrastructure.model.orgization.Organization;
import com.selnotro.atwork.infrastructure.model.user.User;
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

    /** The text shown under the title, e.g. an organization invitation's wording. */
    public String mDescription;

    /** Who invites, for an organization invitation. */
    public String mOrgInviterName;

    /** A business card: the user's name, avatar and id. */
    public void setBusinessCardData(User user) {
        id = user.mUserId;
        title = user.getShowName();
        summary = user.mPhone;
        coverMediaId = user.mAvatar;
    }

    /** An invitation to join the organization. */
    public void setOrgInviteData(Organization org) {
        title = org.mName;
        mOrgCode = org.mOrgCode;
        mOrgOwner = org.mOwner;
        mOrgAvatar = org.mLogo;
        mOrgName = org.mName;
        mOrgDomainId = org.mDomainId;
    }

    /** When the article was written, in ms. */
    public long createTime;
}
