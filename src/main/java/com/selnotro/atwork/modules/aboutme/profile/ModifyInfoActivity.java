package com.selnotro.atwork.modules.aboutme.profile;

import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.support.v4.app.Fragment;

import com.selnotro.atwork.infrastructure.model.Employee;
import com.selnotro.atwork.infrastructure.model.employee.DataSchema;
import com.selnotro.atwork.support.SingleFragmentActivity;

/**
 * Host of ModifyInfoFragment: edits one field of the login user (type: the field's label, e.g.
 * the nickname string) or of one of the user's employee records (schema mode).
 */
public class ModifyInfoActivity extends SingleFragmentActivity {

    /** A field of the user; type is the field's label (R.string.nickname, tel, email, sex, birthday). */
    public static Intent getIntent(Context context, String type, String value) {
        return new Intent(context, ModifyInfoActivity.class)
                .putExtra("intent_type", false)
                .putExtra("intent_data_type", type)
                .putExtra("intent_data_value", value);
    }

    /** A field of the employee record, as its organization's schema describes it. */
    public static Intent getIntent(Context context, Employee employee, DataSchema schema, String value) {
        return new Intent(context, ModifyInfoActivity.class)
                .putExtra("intent_type", true)
                .putExtra("intent_data_schema", schema)
                .putExtra("intent_data_employee", (Parcelable) employee)
                .putExtra("intent_data_value", value);
    }

    @Override
    protected Fragment createFragment() {
        return new ModifyInfoFragment();
    }
}
