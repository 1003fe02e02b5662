/*
 * A header row for the contact screen, built only through three static factories because the
 * constructor is private. One factory shows a resource icon and title. One shows an organization's
 * logo and name, with a manager badge in one case. One shows an organization being applied to,
 * with a grey status label. Two flags set during construction change later calls: statusLocked
 * makes showMoreButton do nothing, and applying stops updateStatusBackground from tinting. Callers
 * then set selection, unread count, divider and top spacer through the public methods.
 */
package com.selnotro.atwork.modules.contact.component;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.ApiConfig;
import com.selnotro.atwork.api.sdk.organization.responseModel.OrgApplyingCheckResponseJson;
import com.selnotro.atwork.component.NewMessageView;
import com.selnotro.atwork.infrastructure.model.orgization.Organization;
import com.selnotro.atwork.utils.ViewUtils;
import com.selnotro.atwork.modules.app.activity.WebViewActivity;
import com.selnotro.atwork.modules.app.model.WebViewControlAction;
import com.selnotro.atwork.modules.group.activity.UserSelectActivity;
import com.selnotro.atwork.utils.ImageLoaderUtil;
import com.selnotro.theme.manager.ThemeColors;
import com.selnotro.theme.manager.ThemeManager;

public class ContactHeadView extends RelativeLayout {

    private ImageView avatarView;
    private TextView titleView;
    private ImageView selectView;
    private ImageView moreView;
    private TextView statusButton;
    /**
     * True only for headers made by createForApplying; it keeps their grey status background free
     * of the theme tint.
     */
    private boolean applying = false;
    /**
     * Stays -1 until the applying or manager path picks a status string.
     */
    private int statusResId = -1;
    private RelativeLayout mRlRoot;
    private Context mContext;
    /**
     * Once true, showMoreButton has no effect, so a row that shows a status label never shows the
     * more icon as well.
     */
    private boolean statusLocked = false;
    private Organization org;
    private NewMessageView unreadView;
    private View bottomDividerView;
    private View topBlankView;

    private ContactHeadView(Context context) {
        super(context);
        mContext = context;
        initView();
    }

    public static ContactHeadView createWithIcon(Context context, int iconId, String title) {
        ContactHeadView view = new ContactHeadView(context);
        view.setHeadAndTitle(iconId, title);
        return view;
    }

    public static ContactHeadView createForOrg(Context context, UserSelectActivity.SelectMode mode, Organization organization) {
        ContactHeadView view = new ContactHeadView(context);
        // organization is dereferenced here for its logo and name, so this factory needs a
        // non-null organization.
        view.setOrgInfo(organization.mLogo, organization.mName, mode, organization);
        view.org = organization;
        return view;
    }

    public static ContactHeadView createForApplying(Context context, OrgApplyingCheckResponseJson.OrgApplyingInfo orgApplyingInfo) {
        ContactHeadView view = new ContactHeadView(context);
        view.showApplying(orgApplyingInfo.orgLogo, orgApplyingInfo.orgName);
        return view;
    }

    private void initView() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.component_contact_item_head, this);
        mRlRoot = (RelativeLayout) view.findViewById(R.id.rl_root);
        avatarView = (ImageView) view.findViewById(R.id.contact_list_head_avatar);
        titleView = (TextView) view.findViewById(R.id.contact_list_head_title);
        selectView = (ImageView) view.findViewById(R.id.contact_list_select);
        unreadView = (NewMessageView) view.findViewById(R.id.v_unread_tip);
        moreView = (ImageView) view.findViewById(R.id.contact_list_head_more);
        statusButton = (TextView) view.findViewById(R.id.btn_status);
        topBlankView = view.findViewById(R.id.item_topview);
        bottomDividerView = view.findViewById(R.id.iv_line_chat_contact);

        // The theme is applied to the whole inflated tree once, at construction.
        ThemeManager.getInstance().applyTheme((ViewGroup) view);
    }

    private void showApplying(String logo, String name) {
        // applying is set before setTitle, so the updateStatusBackground call inside setTitle
        // skips the tint and the grey shape set below stays as it is.
        applying = true;
        ImageLoaderUtil.displayImage(logo, avatarView, ImageLoaderUtil.buildOrgLogoOptions());
        setTitle(name);
        statusResId = R.string.applying;
        statusButton.setText(R.string.applying);
        statusButton.setBackgroundResource(R.drawable.shape_common_gray);
        // setTitle hid the status label, so it is shown again after its text and background are
        // set.
        statusButton.setVisibility(View.VISIBLE);
        statusLocked = true;
        hideMoreButton();
    }

    private void setOrgInfo(String logo, String name, UserSelectActivity.SelectMode selectMode, Organization organization) {
        ImageLoaderUtil.displayImage(logo, avatarView, ImageLoaderUtil.buildOrgLogoOptions());
        setTitle(name);
        setupOrgStatus(selectMode, organization);
    }

    public void showMoreButton() {
        // A locked status wins over any later request to show the more icon.
        if (statusLocked)
            return;
        moreView.setVisibility(View.VISIBLE);
    }

    public void hideMoreButton() {
        moreView.setVisibility(View.GONE);
    }


    public void showSelectView() {
        selectView.setVisibility(View.VISIBLE);
    }

    public void select() {
        selectView.setImageResource(R.mipmap.icon_selected);
    }

    public void setUnselected() {
        selectView.setImageResource(R.mipmap.icon_seclect_no_circular);
    }


    private void setHeadAndTitle(int resId, String title) {
        // A resId of -1 means no icon, and the avatar view is hidden instead of being left empty.
        if (-1 == resId) {
            avatarView.setVisibility(View.GONE);
        } else {
            avatarView.setImageResource(resId);
        }
        setTitle(title);
    }

    private void setTitle(String title) {
        // Every title change hides the status label, and the paths that need the label show it
        // again afterwards.
        statusButton.setVisibility(GONE);
        titleView.setText(title);

        updateStatusBackground();
    }

    public Organization getOrg() {
        return org;
    }

    public void updateStatusBackground() {
        if(!applying) {
            // The tint color is read from the theme under the key "c13".
            ThemeManager.getInstance().tintDrawable(statusButton.getBackground(), ThemeColors.getColor("c13"));
        }
    }

    private void setupOrgStatus(UserSelectActivity.SelectMode selectMode, final Organization organization) {
        // The badge appears only when no selection mode is active and the organization reports the
        // current user as a manager; otherwise the label stays hidden from setTitle.
        if (organization != null && selectMode.equals(UserSelectActivity.SelectMode.NO_SELECT) && organization.isManager(getContext())) {
            statusResId = R.string.manager;
            statusButton.setVisibility(VISIBLE);
            statusLocked = true;
            hideMoreButton();
            // In manager mode, tapping the badge opens the organization's management page.
            statusButton.setOnClickListener(v -> openOrgPage(organization, v));
        }
    }

    private void openOrgPage(Organization organization, View v) {
        // The organization code fills the format slot of the management URL taken from ApiConfig.
        String url = String.format(ApiConfig.getInstance().getOrgManageUrl(), organization.mOrgCode);
        WebViewControlAction webViewControlAction = WebViewControlAction
                .newAction()
                .setUrl(url)
                .setNeedShare(false);
        Intent intent = WebViewActivity.getIntent(mContext, webViewControlAction);
        // mContext is the context given to the constructor, and it starts the web view screen.
        mContext.startActivity(intent);
    }

    private void setColor(int resId) {
        setBackgroundColor(resId);
    }

    public void setUnreadNum(int num) {
        // NewMessageView handles how the count is shown.
        unreadView.setNum(num);
    }

    public void setBottomDividerVisible(boolean visible) {
        ViewUtils.setVisible(bottomDividerView, visible);
    }


    public void setTopBlankViewVisible(boolean visible) {
        ViewUtils.setVisible(topBlankView, visible);
    }

    public TextView getBtnStatus() {
        return statusButton;
    }

    public ImageView getContactListHeadAvatar() {
        return avatarView;
    }

    public RelativeLayout getRlRoot() {
        return mRlRoot;
    }
}
