/*
 * A share sheet for one article, built in two steps: the Builder gathers the activity, article and
 * options, and build() makes the window and copies them in. The caller then calls prepare(), which
 * writes the title and summary into the inflated layout and wires its buttons, before showing the
 * window. Copying the link and sharing to QQ or Qzone each close the sheet when done, as does
 * cancel.
 */
package com.selnotro.atwork.modules.web.component;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.model.orgization.Organization;
import com.selnotro.atwork.infrastructure.model.share.ExternalShareType;
import com.selnotro.atwork.manager.share.ShareManager;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.ArticleItem;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.ShareChatMessage;
import com.selnotro.atwork.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The bottom sheet that shares an article: it shows the article, copies its link, or hands it
 * to QQ or Qzone through the share managers.
 */
public class SharePopupWindow extends PopupWindow {

    private Activity mActivity;
    private Fragment mFragment;
    /**
     * Starts as an empty list, and build() replaces it only with a non-null list, so it is never
     * null.
     */
    private List<Organization> mOrganizations = new ArrayList<>();
    private ArticleItem mArticleItem;
    private ShareChatMessage.ShareType mShareType;
    /**
     * Set from the builder's hookingFloat value and can be changed later through
     * setHookingFloatMode.
     */
    private boolean mHookingFloatMode;

    public static Builder builder() {
        return new Builder();
    }

    private SharePopupWindow(Activity activity) {
        // The layout is inflated with no parent; the window spans the full width, wraps its
        // height, and is focusable, so it takes touch and key focus while shown.
        super(LayoutInflater.from(activity).inflate(R.layout.popup_share, null), LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
        mActivity = activity;
        setOutsideTouchable(true);
    }

    public ArticleItem getArticleItem() {
        return mArticleItem;
    }

    public ShareChatMessage.ShareType getShareType() {
        return mShareType;
    }

    /** Whether the page that shares stays as a floating window (off for invitations). */
    public void setHookingFloatMode(boolean hookingFloatMode) {
        mHookingFloatMode = hookingFloatMode;
    }

    /** Fills the sheet from the article. */
    public void prepare() {
        // Needs the article already set, since it reads its title and summary; until this runs the
        // sheet has no text and its buttons do nothing.
        View content = getContentView();
        ((TextView) content.findViewById(R.id.tv_share_title)).setText(mArticleItem.title);
        ((TextView) content.findViewById(R.id.tv_share_summary)).setText(mArticleItem.summary);
        content.findViewById(R.id.tv_share_copy_link).setOnClickListener(v -> copyLink());
        content.findViewById(R.id.tv_share_cancel).setOnClickListener(v -> dismiss());
        content.findViewById(R.id.tv_share_qq).setOnClickListener(v -> shareOut(ExternalShareType.ShareType.QQ));
        content.findViewById(R.id.tv_share_qzone).setOnClickListener(v -> shareOut(ExternalShareType.ShareType.QZONE));
    }

    /** Hands the article to an app outside this one (QQ, Qzone). */
    private void shareOut(ExternalShareType.ShareType type) {
        // The share manager picks the share for the type and runs it with this activity; the sheet
        // is dismissed right after the hand-off.
        ShareManager.getInstance().createShare(mActivity, type).share(mArticleItem);
        dismiss();
    }

    private void copyLink() {
        ClipboardManager clipboard = (ClipboardManager) mActivity.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip's label is the article title and its text is the URL, so pasting gives the link
        // alone.
        clipboard.setPrimaryClip(ClipData.newPlainText(mArticleItem.title, mArticleItem.url));
        ToastUtil.showToast(mActivity.getString(R.string.share_link_copied));
        dismiss();
    }

    public static class Builder {
        private Activity mActivity;
        private Fragment mFragment;
        private List<Organization> mOrganizations;
        private ArticleItem mArticleItem;
        private ShareChatMessage.ShareType mShareType;
        private boolean mHookingFloat;

        public Builder activity(Activity activity) {
            mActivity = activity;
            return this;
        }

        public Builder fragment(Fragment fragment) {
            mFragment = fragment;
            return this;
        }

        @SuppressWarnings("unchecked")
        public Builder organizations(List organizations) {
            mOrganizations = organizations;
            return this;
        }

        public Builder article(ArticleItem articleItem) {
            mArticleItem = articleItem;
            return this;
        }

        public Builder shareType(ShareChatMessage.ShareType shareType) {
            mShareType = shareType;
            return this;
        }

        public Builder hookingFloat(boolean hookingFloat) {
            mHookingFloat = hookingFloat;
            return this;
        }

        public SharePopupWindow build() {
            // The activity must be set before build(), because the constructor inflates the layout
            // from it.
            SharePopupWindow window = new SharePopupWindow(mActivity);
            window.mFragment = mFragment;
            // A null list leaves the window with its own empty list.
            if (null != mOrganizations) {
                window.mOrganizations = mOrganizations;
            }
            window.mArticleItem = mArticleItem;
            window.mShareType = mShareType;
            window.mHookingFloatMode = mHookingFloat;
            return window;
        }
    }
}
