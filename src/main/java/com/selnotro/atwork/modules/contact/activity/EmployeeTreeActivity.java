/*
 * Builds the launch intent carrying an Organization and hosts a fresh OrganizationFragment in
 * SingleFragmentActivity.
 */
package com.selnotro.atwork.modules.contact.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.selnotro.atwork.infrastructure.model.orgization.Organization;
import com.selnotro.atwork.modules.contact.fragment.OrganizationFragment;
import com.selnotro.atwork.support.SingleFragmentActivity;

/**
 * Host of OrganizationFragment: one organization's tree.
 */
public class EmployeeTreeActivity extends SingleFragmentActivity {

    /**
     * This is the extra key under which the Organization travels in the launch intent.
     */
    public static final String EXTRA_ORGANIZATION = "EXTRA_ORGANIZATION";

    public static Intent getIntent(Context context, Organization organization) {
        // putExtra accepts the Organization only as a Parcelable or Serializable.
        return new Intent(context, EmployeeTreeActivity.class).putExtra(EXTRA_ORGANIZATION, organization);
    }

    @Override
    protected Fragment createFragment() {
        return new OrganizationFragment();
    }
}
