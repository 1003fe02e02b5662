/*
 * Row for an employee in the organization tree. onContactChecked binds a tree employee model. It
 * records whether selection mode is on, updates the check icon, loads the avatar and name, and
 * shows the job title when the setting allows. It also indents the level view by tree depth and
 * collapses the contact action group. The call, SMS and email buttons use the bound employee's
 * mobile or email through FileOpenUtils and show a toast when the value is empty; calling first
 * asks for confirmation in a dialog. The load-more row asks the LoadMoreListener for the same
 * employee with an employee limit raised by 100.
 */
package com.selnotro.atwork.modules.contact.component;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.organization.requestModel.QueryRange;
import com.selnotro.atwork.api.sdk.organization.responseModel.EmployeesTreeResponseJson;
import com.selnotro.atwork.component.alertdialog.AtworkAlertDialog;
import com.selnotro.atwork.component.alertdialog.AlertDialogListener;
import com.selnotro.atwork.infrastructure.model.ContactModel;
import com.selnotro.atwork.infrastructure.support.AppConfig;
import com.selnotro.atwork.infrastructure.utils.DensityUtil;
import com.selnotro.atwork.infrastructure.utils.StringUtils;
import com.selnotro.atwork.modules.contact.helper.ContactAvatarHelper;
import com.selnotro.atwork.modules.group.listener.LoadMoreListener;
import com.selnotro.atwork.utils.FileOpenUtils;
import com.selnotro.atwork.utils.ToastUtil;
import com.selnotro.atwork.utils.ViewUtils;

/**
 * 联系人子Item
 */
public class EmployeeTreeItemView extends RelativeLayout implements ContactCheckListener {

    /**
     * Static, so every instance shares one value. It is computed lazily from 10dp the first time
     * getSelectedModeWidth runs and reused afterwards.
     */
    private static int selectedModeWidth = 0;

    private View rootView;

    private ImageView avatarView;
    private TextView mTitleView;
    private TextView mobileView;
    private TextView levelView;
    private ImageView selectView;
    private ViewGroup contactGroup;
    private ImageView callButton;
    private ImageView smsButton;
    private ImageView emailButton;
    private TextView loadMoreView;

    private Context mContext;

    private EmployeesTreeResponseJson.Employee employee;

    private LoadMoreListener listener;
    private QueryRange range;

    private boolean expanded = false;

    private boolean selectable = false;// 表示是不是选中态
    private ContactModel contactModel;

    /**
     * range comes from the caller and is read by the load-more click. setListener must also be
     * called before that click, because the handler calls listener directly.
     */
    public EmployeeTreeItemView(Context context, QueryRange currentRange) {
        super(context);
        initView();
        registerListener();
        // mContext is assigned after registerListener. This works because the handlers only read
        // mContext when a button is clicked, not while they are being registered.
        mContext = context;
        range = currentRange;
        ViewUtils.setClickEffect(rootView);
    }

    public void setListener(LoadMoreListener listener) {
        this.listener = listener;
    }

    public void setCurrentRange(QueryRange range) {
        this.range = range;
    }

    private void registerListener() {

        callButton.setOnClickListener(this::onCallClick);
        smsButton.setOnClickListener(this::onSmsClick);
        emailButton.setOnClickListener(this::onEmailClick);
        // The handler builds a new QueryRange, so the stored range is not changed. For example, an
        // employee limit of 100 becomes 200 while the organization limit is copied as is. The new
        // range is passed along with the currently bound employee.
        loadMoreView.setOnClickListener((view) -> {
            QueryRange currentRange = new QueryRange();
            currentRange.setEmployeeLimit(range.getEmployeeLimit() + 100);
            currentRange.setOrgLimit(range.getOrgLimit());
            listener.onLoadMore(employee, currentRange);
        });
    }

    private void onCallClick(View v) {
        // An empty mobile ends the call flow with a toast before any dialog opens.
        if (StringUtils.isEmpty(employee.mobile)) {
            ToastUtil.showToast(getResources().getString(R.string.personal_info_no_mobile));
            return;
        }

        // The dialog text formats call_phone with the mobile number. Dialing happens only when the
        // dialog's click listener fires.
        new AtworkAlertDialog(getContext(), AtworkAlertDialog.Type.SIMPLE)
                .setContent(getResources().getString(R.string.call_phone, employee.mobile))
                .setClickListener(alertDialog -> dialPhone(alertDialog))
                .show();
    }

    /**
     * Dials the bound employee's mobile using mContext, which is set in the constructor.
     */
    private void dialPhone(AlertDialogListener alertDialog) {
        FileOpenUtils.callPhone(mContext, employee.mobile);
    }

    private void onSmsClick(View v) {
        if (StringUtils.isEmpty(employee.mobile)) {
            ToastUtil.showToast(getResources().getString(R.string.personal_info_no_mobile));
            return;
        }

        FileOpenUtils.sendSms(mContext, employee.mobile);
    }

    private void onEmailClick(View v) {
        if (StringUtils.isEmpty(employee.email)) {
            ToastUtil.showToast(getResources().getString(R.string.personal_info_no_email));
            return;
        }

        FileOpenUtils.sendEmail(mContext, employee.email);
    }

    /**
     * Also resets the expanded flag. onContactChecked calls it on every bind, so a reused row
     * always starts collapsed.
     */
    public void hideContactGroup() {
        contactGroup.setVisibility(GONE);
        expanded = false;
    }

    private void initView() {

        LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.item_organization_child, this);

        rootView = view.findViewById(R.id.rl_root);

        mTitleView = (TextView) view.findViewById(R.id.tv_name);
        mobileView = (TextView) view.findViewById(R.id.tv_mobile);
        levelView = (TextView) view.findViewById(R.id.employee_level);
        contactGroup = (ViewGroup) view.findViewById(R.id.employee_contact_group);
        //默认隐藏
        contactGroup.setVisibility(GONE);
        avatarView = (ImageView) view.findViewById(R.id.iv_avatar);

        callButton = (ImageView) view.findViewById(R.id.make_call);
        smsButton = (ImageView) view.findViewById(R.id.make_sms);
        emailButton = (ImageView) view.findViewById(R.id.make_email);
        loadMoreView = (TextView) view.findViewById(R.id.load_more);
        selectView = (ImageView) view.findViewById(R.id.org_contact_select);

        selectView.setVisibility(GONE);
    }

    /**
     * When selectable is true, this reads contactModel.selected, so contactModel must already be
     * set. onContactChecked assigns it just before the call.
     */
    private void updateSelectView() {
        if (selectable) {
            selectView.setVisibility(VISIBLE);
            if (contactModel.selected) {
                selectView.setImageResource(R.mipmap.icon_selected);
            } else {
                selectView.setImageResource(R.mipmap.icon_seclect_no_circular);
            }
        } else {
            selectView.setVisibility(GONE);
        }
    }

    @Override
    public void onContactChecked(ContactModel model, boolean isSelectable) {
        // The model must be an EmployeesTreeResponseJson.Employee, or the cast throws
        // ClassCastException. employee and contactModel end up referring to the same object.
        employee = (EmployeesTreeResponseJson.Employee) model;
        selectable = isSelectable;
        contactModel = model;
        updateSelectView();
        setEmployeeAvatar(employee);

        if(AppConfig.settings.isShowJobTitle()) {
            // Although the view is named for the mobile number, this branch fills it with the job
            // title. It is hidden when the setting is off.
            mobileView.setText(employee.getJobTitle());
            mobileView.setVisibility(VISIBLE);
        } else {
            mobileView.setVisibility(GONE);
        }

        LayoutParams levelParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // The left margin is the tree depth times DensityUtil.dpUnit times 3. For example, level 2
        // gives a margin of 6 dpUnit, and level 0 gives no indent.
        levelParams.setMargins(model.level * DensityUtil.dpUnit * 3, 0, 0, 0);
        levelView.setLayoutParams(levelParams);
        hideContactGroup();
    }


    private void setEmployeeAvatar(EmployeesTreeResponseJson.Employee employee) {
        ContactAvatarHelper.loadItemAvatar(avatarView, mTitleView, employee.toEmployee(), false, true);
    }

    /**
     * Returns the cached 10dp pixel width only while selection mode is on, and 0 otherwise. The
     * cache fills on the first call whatever the mode.
     */
    public int getSelectedModeWidth() {
        if (selectedModeWidth == 0) {
            selectedModeWidth = DensityUtil.dip2px(getContext(), 10);
        }
        if (selectable) {
            return selectedModeWidth;
        }
        return 0;
    }

    public void setLoadMoreVisible(boolean visible) {
        loadMoreView.setVisibility(visible ? GONE : VISIBLE);
    }
}
