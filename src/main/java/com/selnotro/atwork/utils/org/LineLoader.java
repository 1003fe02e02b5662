/*
 * Inflates one text line for each locally stored organization whose code equals orgCode and
 * appends it to the layout, in the order the store returns them.
 */
package com.selnotro.atwork.utils.org;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.model.orgization.Organization;
import com.selnotro.atwork.store.OrganizationStore;

/**
 * Adds the organization's line (its name) under a profile's fields.
 */
public class LineLoader {

    public static void loadOrgLines(Context context, ViewGroup layout, String orgCode) {
        for (Organization organization : OrganizationStore.getInstance().loadLocalOrganizations(context)) {
            // Organizations that share the code add one line each, and with no match the layout is
            // left unchanged.
            if (organization.mOrgCode.equals(orgCode)) {
                TextView line = (TextView) LayoutInflater.from(context).inflate(R.layout.item_org_line, layout, false);
                line.setText(organization.mName);
                layout.addView(line);
            }
        }
    }
}
