/*
 * Hosts the organization share-invite fragment and shows the share popup that the fragment asks
 * for, dimming the screen while the popup is open. The fragment calls shareArticle with a built
 * article, which fetches the organization list asynchronously. showSharePopup then configures a
 * SharePopupWindow with this activity, the hosted fragment and that list. It shows the popup at
 * the bottom and reveals a half-transparent black overlay, which the popup's dismiss listener
 * hides again.
 */
package com.selnotro.atwork.modules.aboutatwork.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.ArticleItem;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.ShareChatMessage;
import com.selnotro.atwork.manager.OrganizationManager;
import com.selnotro.atwork.modules.aboutatwork.fragment.OrgShareInviteFragment;
import com.selnotro.atwork.modules.web.component.SharePopupWindow;
import com.selnotro.atwork.support.SingleFragmentActivity;

import java.util.List;

public class OrgInviteShareActivity extends SingleFragmentActivity {

    private View mLayout;
    private View mTransparentView;

    /**
     * Kept from createFragment so the popup is tied to the same fragment instance that requested
     * the share.
     */
    private OrgShareInviteFragment shareFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initView();
    }


    private void initView() {
        // Runs after super.onCreate so the container view exists; it later serves as the anchor
        // for the popup.
        mLayout = findViewById(R.id.fragment_container);
        mTransparentView = new View(this);
        mTransparentView.setBackgroundColor(Color.BLACK);
        mTransparentView.setAlpha(0.5f);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        // addContentView stacks the overlay above the existing content and covers the whole
        // window; it starts hidden until a popup opens.
        addContentView(mTransparentView, params);
        mTransparentView.setVisibility(View.GONE);
    }

    public static Intent newIntent(Context context) {
        return new Intent(context, OrgInviteShareActivity.class);
    }

    @Override
    protected Fragment createFragment() {
        shareFragment = new OrgShareInviteFragment();
        return shareFragment;
    }

    public void shareArticle(ArticleItem articleItem) {

        OrganizationManager.getInstance().getOrganizationList(this, organizations -> {
            showSharePopup(articleItem, organizations);

        });


    }

    private void showSharePopup(ArticleItem articleItem, List organizations) {
        SharePopupWindow window = SharePopupWindow.builder()
                .activity(OrgInviteShareActivity.this)
                .fragment(shareFragment)
                .organizations(organizations)
                .article(articleItem)
                .shareType(ShareChatMessage.ShareType.OrgInviteBody)
                .hookingFloat(false)
                .build();
        window.setHookingFloatMode(false);
        // prepare is called before showAtLocation, and hooking-float mode is turned off both in
        // the builder and here.
        window.prepare();

        window.showAtLocation(mLayout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        mTransparentView.setVisibility(View.VISIBLE);
        window.setOnDismissListener(() -> hideTransparentView());
    }

    private void hideTransparentView() {
        mTransparentView.setVisibility(View.GONE);
    }
}
