/*
 * Row for an organization node in the organization tree. It is built with an Organization, whose
 * code drives the OrgRegistryManager lookups, and a QueryRange. onContactChecked then binds a tree
 * organization model. It switches between the top header layout (a top node at level 0) and the
 * normal layout, and sets the expand arrows, select icon, name, employee count and depth indent.
 * Tapping the select icon reports the node to OrganizationSelectListener with a fresh QueryRange.
 * Load more asks LoadMoreListener for the same node with an organization limit raised by 100.
 * setListener must be called before either click fires.
 */
package com.selnotro.atwork.modules.contact.component;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.organization.requestModel.QueryRange;
import com.selnotro.atwork.api.sdk.organization.responseModel.EmployeesTreeResponseJson;
import com.selnotro.atwork.infrastructure.manager.OrgRegistryManager;
import com.selnotro.atwork.infrastructure.model.ContactModel;
import com.selnotro.atwork.infrastructure.model.orgization.Organization;
import com.selnotro.atwork.infrastructure.utils.DensityUtil;
import com.selnotro.atwork.modules.group.listener.LoadMoreListener;
import com.selnotro.atwork.modules.group.listener.OrganizationSelectListener;

/**
 * 联系人组item
 */
public class OrganizationTreeItemView extends RelativeLayout implements ContactCheckListener {

    public ImageView groupTopImage;

    private View rootView;

    private TextView orgNameView;
    private TextView orgNumView;
    private ImageView statusView;
    private ImageView orgTopMore;
    private TextView levelView;
    private ImageView selectView;
    private TextView loadMoreView;

    private LoadMoreListener listener;
    private Organization orgModel;
    private EmployeesTreeResponseJson.Organization treeOrganization;
    private QueryRange range;

    private boolean suggestiveHide;
    private boolean selectable = false;//表示是不是选中态

    /**
     * Static and shared by every instance. It is computed lazily from 15dp on the first call to
     * getSelectedModeWidth.
     */
    private static int selectedModeWidth = 0;
    private Context mContext;
    private OrganizationSelectListener organizationListener;

    public OrganizationTreeItemView(Context context, Organization organization, QueryRange currentRange) {
        super(context);
        mContext = context;
        orgModel = organization;
        range = currentRange;
        // initView must come before registerListener, because the handlers attach to views found
        // during inflation.
        initView();
        registerListener();
    }

    public void setOrganization(Organization organization) {
        orgModel = organization;
    }

    public void setCurrentRange(QueryRange range) {
        this.range = range;
    }

    private void registerListener() {
        // organizationListener and treeOrganization are read when the click happens, so they only
        // need to be set by then, through setListener and onContactChecked.
        selectView.setOnClickListener((view) ->
                organizationListener.onSelect(treeOrganization, new QueryRange()));
        loadMoreView.setOnClickListener(this::onLoadMoreClick);
    }

    private void onLoadMoreClick(View v) {
        QueryRange currentRange = new QueryRange();
        // For example, an organization limit of 100 becomes 200 while the employee limit is copied
        // unchanged. A new QueryRange is built, so the stored range stays as it was.
        currentRange.setOrgLimit(range.getOrgLimit() + 100);
        currentRange.setEmployeeLimit(range.getEmployeeLimit());
        listener.onLoadMore(treeOrganization, currentRange);
    }

    private void initView() {

        LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.item_organization_group, this);

        rootView = view.findViewById(R.id.rl_root);

        orgNameView = (TextView) view.findViewById(R.id.org_name);
        orgNumView = (TextView) view.findViewById(R.id.org_num);
        statusView = (ImageView) view.findViewById(R.id.group_status);
        levelView = (TextView) view.findViewById(R.id.group_level);
        selectView = (ImageView) view.findViewById(R.id.group_select);
        groupTopImage = (ImageView) view.findViewById(R.id.group_top_image);
        orgTopMore = (ImageView) view.findViewById(R.id.org_top_more);
        loadMoreView = (TextView) view.findViewById(R.id.load_more);
    }

    /**
     * The top layout shows the header image and the top arrow, and hides the member count and the
     * normal arrow. showNormalLayout sets the exact opposite visibilities.
     */
    private void showTopLayout() {
        this.groupTopImage.setVisibility(VISIBLE);
        this.orgTopMore.setVisibility(VISIBLE);
        this.orgNumView.setVisibility(GONE);
        this.statusView.setVisibility(GONE);
    }

    private void showNormalLayout() {
        this.groupTopImage.setVisibility(GONE);
        this.orgTopMore.setVisibility(GONE);
        this.orgNumView.setVisibility(VISIBLE);
        this.statusView.setVisibility(VISIBLE);
    }

    private void updateSelectView() {
        if (selectable) {
            // The icon shows only when selection mode is on and the registry reports a non-zero
            // select mode for this organization's code. orgModel must therefore be non-null here.
            if (OrgRegistryManager.getInstance().getSelectMode(orgModel.mOrgCode) != 0) {
                selectView.setVisibility(VISIBLE);
                // The checked state comes from the tree node itself, which receives the
                // application base context and the suggestiveHide flag.
                if (treeOrganization.isSelected(AtworkApplication.baseContext, suggestiveHide)) {
                    selectView.setImageResource(R.mipmap.icon_selected);
                } else {
                    selectView.setImageResource(R.mipmap.icon_seclect_no_circular);
                }
            } else {
                selectView.setVisibility(GONE);
            }
        } else {
            selectView.setVisibility(GONE);
        }
    }

    @Override
    public void onContactChecked(ContactModel model, boolean isSelectable) {
        selectable = isSelectable;

        // The model must be an EmployeesTreeResponseJson.Organization, or the cast throws
        // ClassCastException. The cast has to happen before updateSelectView, which reads
        // treeOrganization.
        treeOrganization = (EmployeesTreeResponseJson.Organization) model;

        // updateHeader runs first and makes orgNumView visible in the normal layout. The count
        // logic below may then hide it again.
        updateHeader(model);
        updateSelectView();

        orgNameView.setText(model.name);

        if(OrgRegistryManager.getInstance().isShowEmployeeCount(orgModel.mOrgCode)) {
            orgNumView.setText(getResources().getString(R.string.person, model.num()));
        }

        // The count stays shown only when the node is counting and the registry allows counts for
        // this organization. For example, if counting is false, the view is set to GONE even in
        // the normal layout.
        if (((EmployeesTreeResponseJson.Organization) model).counting && OrgRegistryManager.getInstance().isShowEmployeeCount(orgModel.mOrgCode)) {
            orgNumView.setText(getResources().getString(R.string.person, model.num()));
        } else {
            orgNumView.setVisibility(GONE);
        }

        LayoutParams levelParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Indents by level times DensityUtil.dpUnit times 3, the same formula the employee rows
        // use, so both kinds of row line up by depth.
        levelParams.setMargins(model.level * DensityUtil.dpUnit * 3, 0, 0, 0);
        levelView.setLayoutParams(levelParams);
    }

    private void updateHeader(ContactModel model) {
        // The top layout is used only for a node flagged top that also sits at level 0. Deeper top
        // nodes get the normal layout.
        if (model.top && model.level == 0) {
            showTopLayout();
        } else {
            showNormalLayout();
        }
        // Both arrow views get the same icon, so whichever layout is visible shows the current
        // expand state.
        if (!model.expand) {
            statusView.setImageResource(R.mipmap.icon_down_11);
            orgTopMore.setImageResource(R.mipmap.icon_down_11);
        } else {
            statusView.setImageResource(R.mipmap.icon_down_1);
            orgTopMore.setImageResource(R.mipmap.icon_down_1);
        }
    }

    /**
     * Returns the cached 15dp pixel width while selection mode is on, and 0 otherwise.
     */
    public int getSelectedModeWidth() {
        if (selectedModeWidth == 0) {
            selectedModeWidth = DensityUtil.dip2px(getContext(), 15);
        }
        if (selectable) {
            return selectedModeWidth;
        }
        return 0;
    }

    public void setListener(OrganizationSelectListener organizationListener, LoadMoreListener listener) {
        this.organizationListener = organizationListener;
        this.listener = listener;
    }

    /**
     * Only stores the flag. It takes effect the next time updateSelectView runs, during
     * onContactChecked.
     */
    public void setSuggestiveHideMe(boolean bHide) {
        suggestiveHide = bHide;
    }

    public void setLoadMoreVisible(boolean isMore) {
        loadMoreView.setVisibility(isMore ? GONE : VISIBLE);
    }
}
