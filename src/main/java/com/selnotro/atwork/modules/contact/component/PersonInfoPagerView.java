/*
 * Builds the vertical list of profile rows for one employee inside an inflated tab layout.
 * setEmployeeInfo drives everything: it clears the rows, adds one row per data schema (read from
 * an Employee field or from a property record), then optionally a colleague-circle entry and the
 * organisation lines. Each row gets click behaviour from its schema type through
 * performContactAction. The constructor must run initView before any data is set, because the rows
 * go into the itemLayout found there.
 */
package com.selnotro.atwork.modules.contact.component;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.manager.OrgRegistryManager;
import com.selnotro.atwork.infrastructure.model.Employee;
import com.selnotro.atwork.infrastructure.model.employee.DataSchema;
import com.selnotro.atwork.infrastructure.model.employee.EmployeePropertyRecord;
import com.selnotro.atwork.infrastructure.support.AppConfig;
import com.selnotro.atwork.infrastructure.utils.CollectionUtils;
import com.selnotro.atwork.infrastructure.utils.StringUtils;
import com.selnotro.atwork.modules.app.activity.WebViewActivity;
import com.selnotro.atwork.modules.app.model.WebViewControlAction;
import com.selnotro.atwork.utils.DataSchemaUtil;
import com.selnotro.atwork.utils.org.LineLoader;

import java.util.ArrayList;
import java.util.List;

public class PersonInfoPagerView extends LinearLayout {

    private LinearLayout itemLayout;

    private TextView hiddenTextView;

    private Employee employee;
    private Fragment mFragment;
    private Activity mActivity;


    public PersonInfoPagerView(Activity activity, Fragment mFragment) {
        super(activity);
        mActivity = activity;
        // initView inflates with mActivity, so the activity has to be assigned first; initView
        // does not use mFragment, so assigning it afterwards is harmless.
        initView();
        this.mFragment = mFragment;
    }

    private void initView() {
        View v = LayoutInflater.from(mActivity).inflate(R.layout.tab_layout_item, this);

        itemLayout = (LinearLayout) v.findViewById(R.id.tab_item_layout);
        hiddenTextView = (TextView)v.findViewById(R.id.my_account_logout);
        // The shared tab layout also contains this text view, and this page keeps it hidden.
        hiddenTextView.setVisibility(View.GONE);
    }





    public void setEmployeeInfo(final Employee employee, final List<DataSchema> dataSchemas) {
        this.employee = employee;

        // Works on a copy so a null or empty argument can be checked in one place and the caller's
        // list is never touched.
        List<DataSchema> dataSchemasTemp = new ArrayList<>();

        if(!CollectionUtils.isEmpty(dataSchemas)) {
            dataSchemasTemp.addAll(dataSchemas);
        }

        // Returns before removeAllViews, so with a null employee or no schemas the rows from an
        // earlier call stay on screen.
        if(null == this.employee || CollectionUtils.isEmpty(dataSchemasTemp)) {
            return;
        }

        itemLayout.removeAllViews();

        //显示信息
        for (int i = 0; i < dataSchemasTemp.size(); i++) {
            addSchemaItem(dataSchemasTemp.get(i));
        }

        // Both branches end with the organisation lines; when the colleague circle is enabled, its
        // entry is placed before them.
        if(!isColleagueEnabled()) {
            addOrgLink(employee);
            return;
        }

        addColleagueItem(employee);
        addOrgLink(employee);
    }

    private boolean isColleagueEnabled() {
        // The app-wide switch wins; only when it is off is the employee's own organisation asked.
        if(AppConfig.COLLEAGUE_CIRCLE_CONFIG.isEnabled()) {
            return true;
        }

        return OrgRegistryManager.getInstance().isColleagueCircleEnabled(employee.orgCode);

    }


    private void addOrgLink(Employee employee) {
        // The organisation's display mode is compared case-insensitively, so "NONE" also
        // suppresses the lines.
        if("none".equalsIgnoreCase(OrgRegistryManager.getInstance().getOrgInfoDisplayMode(employee.orgCode))) {
            //配置为 none 时不显示
            return;
        }
        LineLoader.loadOrgLines(AtworkApplication.baseContext, itemLayout, employee.orgCode);
    }

    /**
     * Schemas without a property and the avatar schema produce no row. Properties with no matching
     * Employee field are read as property records and shown in wrap-content rows; field-backed
     * properties are shown in full-width rows, and only when their final text is non-empty.
     */
    private void addSchemaItem(DataSchema dataSchema) {
        if (dataSchema.mProperty == null) {
            return;
        }

        if ("avatar".equals(dataSchema.mProperty)) {
            return;
        }

        if(!DataSchemaUtil.havingFieldByProperty(dataSchema.mProperty)) {
            addRecordItem(DataSchemaUtil.getPropertyRecord(employee, dataSchema.mProperty), dataSchema);
            return;
        }

        Object obj = DataSchemaUtil.getFieldValue(dataSchema.mProperty, employee);


        String value;

        // Positions need both the config flag and a non-empty list; the row text is the employee's
        // formatted position string, not the raw list.
        if ("positions".equalsIgnoreCase(dataSchema.mProperty)) {
            List positions = (List) obj;
            if(!AppConfig.CONTACT_CONFIG.isShowPositions()) {
                return;
            }

            if(CollectionUtils.isEmpty(positions)) {
                return;
            }

            value = employee.getPositionThreeShowStr();

        }else if ("gender".equalsIgnoreCase(dataSchema.mProperty)) {
            value = obj != null ? String.valueOf(obj) : "";
            // A gender of "unknown" becomes blank, so no gender row is added.
            value = "unknown".equalsIgnoreCase(value) ? "" : value;
        } else {
            value = obj != null ? String.valueOf(obj) : "";
        }

        // 如果类型是日期类型的
        if (Employee.InfoType.DATE.equalsIgnoreCase(dataSchema.type)) {
            if (!StringUtils.isEmpty(value)){
                if (0 == Long.valueOf(value)){
                    value = "";
                }
            }
        }


        if (!StringUtils.isEmpty(value)) {

            addFullInfoItem(dataSchema, value);

        }

    }

    private void addColleagueItem(Employee employee) {
        // The entry opens the colleague circle album for this employee when tapped.
        ContactReadColleagueItemView readColleagueItemView = new ContactReadColleagueItemView(getContext());
        itemLayout.addView(readColleagueItemView);
        readColleagueItemView.setOnClickListener(v -> openColleagueCircle(employee, v));
    }

    private void openColleagueCircle(Employee employee, View view) {
        // Builds a local page URL whose query carries the employee's userId, domainId, orgCode as
        // orgId, and username as accountName.
        String url = "local://colleague-circle/main/index_share.html#views/album.html?userId=" + employee.userId
                + "&domainId=" + employee.domainId
                + "&orgId=" + employee.orgCode
                + "&accountName=" + employee.username;

        WebViewControlAction webViewControlAction = WebViewControlAction.newAction().setUrl(url);
        Intent intent = WebViewActivity.getIntent(mActivity, webViewControlAction);

        getContext().startActivity(intent);

    }

    /**
     * Same as addFullInfoItem except the row only wraps its content instead of filling the width.
     */
    private void addWrapInfoItem(DataSchema dataSchema, String value) {
        ContactInfoItemView infoItemView = new ContactInfoItemView(mActivity);
        infoItemView.setInfoData(dataSchema, value);
        RelativeLayout.LayoutParams itemLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT);
        itemLayout.addView(infoItemView, itemLayoutParams);

        performContactAction(infoItemView, dataSchema, value);
    }

    private void addFullInfoItem(DataSchema dataSchema, String value) {
        ContactInfoItemView infoItemView = new ContactInfoItemView(mActivity);
        infoItemView.setInfoData(dataSchema, value);
        RelativeLayout.LayoutParams itemLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT);
        itemLayout.addView(infoItemView, itemLayoutParams);


        //点击事件
        performContactAction(infoItemView, dataSchema, value);
    }


    /**
     * Mobile numbers get call and SMS actions through the fragment, telephone numbers call actions
     * through the fragment, and emails an action through the activity; any other type gets no
     * click binding.
     */
    private void performContactAction(ContactInfoItemView infoItemView, DataSchema dataSchema, String value) {
        if (Employee.InfoType.MOBILE_PHONE.equalsIgnoreCase(dataSchema.type)) {
            infoItemView.bindFragmentWithSms(mFragment, value);
        } else if (Employee.InfoType.TEL_PHONE.equalsIgnoreCase(dataSchema.type)) {
            infoItemView.bindFragment(mFragment, value);
        } else if (Employee.InfoType.EMAIL.equalsIgnoreCase(dataSchema.type)) {
            infoItemView.bindActivity(mActivity, value);
        }
    }

    /**
     * A missing record or an empty value adds no row; date records get the same "0" means no date
     * rule as field values.
     */
    private void addRecordItem(EmployeePropertyRecord record, DataSchema dataSchema) {
        String value = "";
        if (null != record) {
            value = record.mValue;
            if (Employee.InfoType.DATE.equalsIgnoreCase(dataSchema.type)) {
                if (!StringUtils.isEmpty(value) && 0 == Long.valueOf(value)){
                    value = "";
                }
            }
        }

        if (!StringUtils.isEmpty(value))
        {
            addWrapInfoItem(dataSchema, value);
        }
    }

    public String getViewTitle() {
        // Reads employee directly, so it throws NullPointerException unless setEmployeeInfo has
        // set an employee first.
        return employee.orgInfo.orgName;
    }
}
