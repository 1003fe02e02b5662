package com.selnotro.atwork.component;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.model.Employee;
import com.selnotro.atwork.infrastructure.model.user.User;
import com.selnotro.atwork.modules.aboutme.profile.employee.EmployeeFragment;

/**
 * One page of the my-account employee pager: the user's employee in one organization, i.e. the
 * name it has there, its positions, and its work phone and e-mail.
 */
public class MyAccountEmployeePagerView extends LinearLayout {

    private final TextView mNameView;
    private final TextView mPositionsView;
    private final TextView mContactView;

    public MyAccountEmployeePagerView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.view_my_account_employee_pager, this);
        mNameView = findViewById(R.id.employee_page_name);
        mPositionsView = findViewById(R.id.employee_page_positions);
        mContactView = findViewById(R.id.employee_page_contact);
    }

    /** Shows the employee; the user (may be null) gives the name when the employee has none. */
    public void setData(User user, Employee employee, EmployeeFragment fragment) {
        String name = employee.getShowName();
        mNameView.setText(null == name && null != user ? user.getShowName() : name);
        mPositionsView.setText(employee.getPositionThreeShowStr());
        StringBuilder contact = new StringBuilder();
        for (String value : new String[]{employee.tel, employee.email}) {
            if (null != value && !value.isEmpty()) {
                contact.append(0 < contact.length() ? "\n" : "").append(value);
            }
        }
        mContactView.setText(contact.toString());
    }
}
