/*
 * Lets the user invite others to the current organization. loadData fills a list of share options
 * from string and icon arrays and shows the current organization's name. It shows the switch
 * control only when the user belongs to more than one organization. currentOrganization is set by
 * the initial load and by switching, and it is read when a menu item is clicked. One option
 * requests an invite QR URL, builds an ArticleItem and hands it to the hosting
 * OrgInviteShareActivity to share; the other opens an invite web page. Views are bound in
 * initViews, listeners are wired in onViewCreated and data is loaded in onActivityCreated.
 */
package com.selnotro.atwork.modules.aboutatwork.fragment;

import android.content.res.TypedArray;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.ApiConfig;
import com.selnotro.atwork.api.sdk.qrcode.InviteQrCodeApi;
import com.selnotro.atwork.component.OrgSwitchDialogFragment;
import com.selnotro.atwork.store.OrganizationStore;
import com.selnotro.atwork.infrastructure.beeworks.CopyrightUtil;
import com.selnotro.atwork.infrastructure.model.orgization.Organization;
import com.selnotro.atwork.infrastructure.model.user.LoginUserBasic;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.ArticleItem;
import com.selnotro.atwork.infrastructure.shared.LoginUserInfo;
import com.selnotro.atwork.infrastructure.utils.CollectionUtils;
import com.selnotro.atwork.manager.CurrentOrganizationManager;
import com.selnotro.atwork.manager.OrganizationManager;
import com.selnotro.atwork.modules.aboutatwork.activity.OrgInviteShareActivity;
import com.selnotro.atwork.modules.app.activity.WebViewActivity;
import com.selnotro.atwork.modules.app.model.WebViewControlAction;
import com.selnotro.atwork.modules.common.adapter.ShareMenuAdapter;
import com.selnotro.atwork.support.BaseFragment;
import com.selnotro.atwork.utils.ToastUtil;

import java.util.List;

public class OrgShareInviteFragment extends BaseFragment {


    private ImageView backButton;
    private TextView mTvTitle;
    private TextView switchView;
    private TextView orgNameView;
    private ListView orgListView;
    private TextView copyrightView;

    /**
     * Null until the asynchronous lookup in loadData returns; menu clicks are ignored while it is
     * null.
     */
    private Organization currentOrganization;
    private String[] menuItems;
    private ShareMenuAdapter shareAdapter;
    /**
     * Obtained in loadData and recycled in onDestroy, so loadData must have run before the
     * fragment is destroyed.
     */
    private TypedArray menuIcons;

    private View mLayout;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_org_share_invite, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        registerListener();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the typed array from obtainTypedArray; it cannot be used afterwards.
        menuIcons.recycle();
    }

    @Override
    protected void initViews(View rootView) {
        mLayout = rootView.findViewById(R.id.org_share_invite_layout);

        backButton = rootView.findViewById(R.id.title_bar_common_back);
        mTvTitle = rootView.findViewById(R.id.title_bar_common_title);
        orgListView = rootView.findViewById(R.id.lw_org_invite);
        orgNameView = rootView.findViewById(R.id.tv_org_name);
        switchView = rootView.findViewById(R.id.tv_switch);
        copyrightView = rootView.findViewById(R.id.tv_about_copyright_common);
    }

    private void loadData() {
        // onItemClick compares the labels in this array against the invite strings, so the labels
        // must match those resources exactly.
        menuItems = getResources().getStringArray(R.array.org_share_invite_array);
        menuIcons = getResources().obtainTypedArray(R.array.org_share_invite_img_array);
        shareAdapter = new ShareMenuAdapter(mActivity, menuItems, menuIcons);
        mTvTitle.setText(R.string.org_invite_to_share);
        orgListView.setAdapter(shareAdapter);
        orgListView.setDivider(null);
        copyrightView.setText(CopyrightUtil.getCopyright(AtworkApplication.baseContext, true));

        OrganizationManager.getInstance().getCurrentOrganization(getActivity(), organization -> {
            updateOrganization(organization);
        });

        // Counts organizations for the logged-in user; the result decides whether the switch
        // control is shown.
        OrganizationStore.getInstance().countOrganizations(LoginUserInfo.getInstance().getLoginUserId(getActivity()), this::updateSwitchVisibility);

    }

    private void updateOrganization(Organization organization) {
        orgNameView.setText(organization.mName);

        currentOrganization = organization;
    }

    private void updateSwitchVisibility(int count) {

        // Zero or one organization hides the switch because there is nothing to switch to; a count
        // of 2 makes it visible.
        if(1 >= count) {
            switchView.setVisibility(View.GONE);
        } else {
            switchView.setVisibility(View.VISIBLE);
        }
    }

    private void onBackClick(View view) {

        onBackPressed();
    }

    private void registerListener() {
        backButton.setOnClickListener(this::onBackClick);

        // Loads the switchable organizations asynchronously and opens the picker once they arrive.
        switchView.setOnClickListener(v -> OrganizationManager.getInstance().loadSwitchOrganizations(getActivity(), this::showSwitchOrgs));

        orgListView.setOnItemClickListener(this::onItemClick);
    }

    private void showSwitchOrgs(final Object[] objects) {
        // A null result, or an empty list in its first slot, opens no dialog.
        if(null == objects) {
            return;
        }

        // The first element of the callback result carries the organization list.
        List<Organization> orgs = (List<Organization>) objects[0];

        if(CollectionUtils.isEmpty(orgs)) {
            return;
        }

        OrgSwitchDialogFragment orgSwitchDialogFragment = new OrgSwitchDialogFragment();
        orgSwitchDialogFragment.putArgument(0, getString(R.string.switch_orgs));

        orgSwitchDialogFragment.setOrganizations(orgs);
        orgSwitchDialogFragment.setOnOrganizationSelectedListener(organization -> switchOrganization(orgSwitchDialogFragment, organization));

        orgSwitchDialogFragment.show(getFragmentManager(),"org_switch");

    }

    private void switchOrganization(OrgSwitchDialogFragment fragment, Organization organization) {
        // Dismisses the picker first, then saves the chosen organization code as current and
        // updates the label and the field, so the next menu click shares the newly chosen
        // organization.
        fragment.dismiss();

        CurrentOrganizationManager.getInstance().setCurrentOrganization(AtworkApplication.baseContext, organization.mOrgCode, true);

        orgNameView.setText(organization.mName);

        currentOrganization = organization;

    }

    private void onItemClick(AdapterView<?> parent, View view, int position, long id) {


        // Options are told apart by their displayed text, not by their position.
        String item = (String) parent.getItemAtPosition(position);


        LoginUserBasic loginUser = LoginUserInfo.getInstance().getLoginUserBasic(mActivity);

        // Clicks that arrive before the current organization has loaded do nothing.
        if (null == currentOrganization) {
            return;
        }

        if (getString(R.string.org_share_invite_member).equals(item)) {
            InviteQrCodeApi.getInstance().requestInviteQrCode(mActivity, currentOrganization.mOrgCode, new InviteQrCodeApi.InviteQrCodeCallback() {
                @Override
                public void onSuccess(final String url) {

                    // The current organization is fetched again when the URL arrives, and that
                    // result, not the field, supplies the article's organization details.
                    OrganizationManager.getInstance().getCurrentOrganization(mActivity, organization -> buildInviteArticle(url, loginUser, organization));
                }

                private void buildInviteArticle(final String url, LoginUserBasic loginUser, Organization organization) {
                    // The callback can arrive after the fragment is detached; getString needs an
                    // attached fragment, so the build is skipped in that case.
                    if(!isAdded()) {
                        return;
                    }

                    ArticleItem articleItem = new ArticleItem();
                    articleItem.url  = url;
                    // The organization logo fills both the cover media and the organization
                    // avatar.
                    articleItem.coverMediaId = organization.mLogo;
                    // For an organization named Sales, the title is the invite string formatted
                    // with Sales, and the summary is the user's name followed by the summary
                    // string formatted with Sales.
                    articleItem.title  = String.format(getString(R.string.invite_you_to_join), organization.mName);
                    articleItem.summary  = loginUser.mName+ String.format(getString(R.string.invite_to_join_org_summary), organization.mName);
                    articleItem.mOrgCode  = organization.mOrgCode;
                    articleItem.mOrgOwner  = organization.mOwner;
                    articleItem.mOrgAvatar  = organization.mLogo;
                    articleItem.mOrgName  = organization.mName;
                    // After the domain id is set, the article goes to the hosting activity, which
                    // must be an OrgInviteShareActivity for the cast below to succeed.
                    articleItem.mOrgDomainId = organization.mDomainId;

                    ((OrgInviteShareActivity)mActivity).shareArticle(articleItem);
                }

                @Override
                public void onFail(int errorCode, String errorMsg) {
                    // Uses the same detachment guard as above before showing the failure toast.
                    if(!isAdded()) {
                        return;
                    }
                    ToastUtil.showToast(getString(R.string.get_org_qr_url_fail));
                }
            });
        } else if(getString(R.string.org_qrcode_invite_member).equals(item)){

            // Fills the invite URL template with the organization code first and the URI-encoded
            // app name second, so spaces or non-ASCII characters in the name stay valid in the
            // URL.
            String orgInviteUrl = String.format(ApiConfig.getInstance().getOrgInviteUrl(), currentOrganization.mOrgCode, Uri.encode(getString(R.string.app_name)));

            // Opens the page in a web view with its title bar hidden.
            WebViewControlAction webViewControlAction =  WebViewControlAction.newAction()
                    .setUrl(orgInviteUrl)
                    .setHideTitle(true);
            startActivity(WebViewActivity.getIntent(getActivity(), webViewControlAction));

        }
    }


    @Override
    protected boolean onBackPressed() {

        finish();
        return false;
    }





}
