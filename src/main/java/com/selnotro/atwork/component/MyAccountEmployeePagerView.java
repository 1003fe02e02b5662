package com.selnotro.atwork.component;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.model.Employee;
import com.selnotro.atwork.infrastructure.model.employee.DataSchema;
import com.selnotro.atwork.infrastructure.model.employee.EmployeePropertyRecord;
import com.selnotro.atwork.infrastructure.model.user.User;
import com.selnotro.atwork.modules.aboutme.profile.ModifyInfoActivity;
import com.selnotro.atwork.modules.aboutme.profile.employee.EmployeeFragment;
import com.selnotro.atwork.modules.contact.component.ContactInfoItemView;
import com.selnotro.atwork.utils.DataSchemaUtil;

/**
 * One page of the my-account employee pager: the user's employee in one organization, i.e. the
 * name it has there and one row per field of the organization's schema. A field the employee may
 * edit opens ModifyInfoActivity from the page's screen.
 */
public class MyAccountEmployeePagerView extends LinearLayout {

    private final TextView mNameView;
    private final LinearLayout mFieldsLayout;

    public MyAccountEmployeePagerView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.view_my_account_employee_pager, this);
        mNameView = findViewById(R.id.employee_page_name);
        mFieldsLayout = findViewById(R.id.employee_page_fields);
    }

    /** Shows the employee; the user (may be null) gives the name when the employee has none. */
    public void setData(User user, Employee employee, EmployeeFragment fragment) {
        String name = employee.getShowName();
        mNameView.setText(null == name && null != user ? user.getShowName() : name);
        mFieldsLayout.removeAllViews();
        if (null == employee.dataSchemaList) {
            return;
        }
        for (DataSchema schema : employee.dataSchemaList) {
            String value = valueOf(employee, schema);
            // an empty date has nothing to show; other empty fields stay open to editing
            if (null == value || (value.isEmpty() && (!schema.mOpsable || Employee.InfoType.DATE.equalsIgnoreCase(schema.type)))) {
                continue;
            }
            ContactInfoItemView row = new ContactInfoItemView(getContext());
            row.setInfoData(schema, value);
            if (schema.mOpsable) {
                row.setOnClickListener(v -> fragment.getFragment().startActivity(ModifyInfoActivity.getIntent(getContext(), employee, schema, value)));
            }
            mFieldsLayout.addView(row);
        }
    }

    /** The field's value as text ("" when unset), or null for a field the page doesn't show. */
    private static String valueOf(Employee employee, DataSchema schema) {
        if (null == schema.mProperty || "avatar".equals(schema.mProperty) || "name".equals(schema.mProperty)) {
            return null;
        }
        if ("positions".equalsIgnoreCase(schema.mProperty)) {
            return employee.getPositionThreeShowStr();
        }
        Object value;
        if (DataSchemaUtil.havingFieldByProperty(schema.mProperty)) {
            value = DataSchemaUtil.getFieldValue(schema.mProperty, employee);
        } else {
            EmployeePropertyRecord record = DataSchemaUtil.getPropertyRecord(employee, schema.mProperty);
            value = null == record ? null : record.mValue;
        }
        String text = null == value ? "" : String.valueOf(value);
        return Employee.InfoType.DATE.equalsIgnoreCase(schema.type) && "0".equals(text) ? "" : text;
    }
}
