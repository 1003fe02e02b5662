/*
 * Builds an AlertDialog list of organization names from the list given to setOrganizations and
 * passes the tapped Organization to the listener. Arguments are stored with the index as a string
 * key, so putArgument(0, title) supplies the title that is read back under "0".
 */
package com.selnotro.atwork.component;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import com.selnotro.atwork.infrastructure.model.orgization.Organization;

import java.util.ArrayList;
import java.util.List;

/**
 * Lets the user pick one of the organizations; argument 0 is the title.
 */
public class OrgSwitchDialogFragment extends BaseDialogFragment {

    private final List<Organization> mOrganizations = new ArrayList<>();

    private OnOrganizationSelectedListener mListener;

    public void putArgument(int index, String value) {
        // Reuses the existing bundle so earlier arguments survive. Each call writes the key
        // String.valueOf(index); for example, index 0 becomes "0".
        Bundle arguments = null == getArguments() ? new Bundle() : getArguments();
        arguments.putString(String.valueOf(index), value);
        setArguments(arguments);
    }

    public void setOrganizations(List<Organization> organizations) {
        mOrganizations.clear();
        mOrganizations.addAll(organizations);
    }

    public void setOnOrganizationSelectedListener(OnOrganizationSelectedListener listener) {
        mListener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Names keep the list's order, so the which index in the click handler picks the matching
        // Organization.
        String[] names = new String[mOrganizations.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = mOrganizations.get(i).mName;
        }
        return new AlertDialog.Builder(getActivity())
                .setTitle(null == getArguments() ? null : getArguments().getString("0"))
                .setItems(names, (dialog, which) -> {
                    if (null != mListener) {
                        mListener.onOrganizationSelected(mOrganizations.get(which));
                    }
                })
                .create();
    }

    public interface OnOrganizationSelectedListener {
        void onOrganizationSelected(Organization organization);
    }
}
