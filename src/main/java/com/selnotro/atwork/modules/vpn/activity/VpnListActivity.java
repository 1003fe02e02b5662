/*
 * Lists the VPNs of the current organization in a single-choice list and saves a tapped one as the
 * chosen VPN. The organization code comes from AgreementSettings. When none is stored, it comes
 * from the first of the user's login organizations, which is then stored as current. loadVpnList
 * hands its result to showList, which checks the saved VPN and shows an empty-state text that
 * tells a failed request (null) from an empty list.
 */
package com.selnotro.atwork.modules.vpn.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.model.orgization.Organization;
import com.selnotro.atwork.infrastructure.model.organizationSetting.VpnSettings;
import com.selnotro.atwork.infrastructure.shared.AgreementSettings;
import com.selnotro.atwork.manager.OrganizationManager;
import com.selnotro.atwork.modules.vpn.helper.VpnCheckHelper;
import com.selnotro.atwork.support.AtworkBaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The current organization's VPNs, loaded from the server; tapping one chooses it.
 */
public class VpnListActivity extends AtworkBaseActivity {

    /**
     * Holds the VpnSettings behind each row in the same order as the adapter's names, so one row
     * position indexes both.
     */
    private final List<VpnSettings> mVpnList = new ArrayList<>();
    private ArrayAdapter<String> mAdapter;
    private TextView mEmptyView;

    public static Intent createIntent(Context context) {
        return new Intent(context, VpnListActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vpn_list);
        ListView listView = findViewById(R.id.lv_vpn);
        mEmptyView = findViewById(R.id.tv_vpn_empty);
        mAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice, new ArrayList<>());
        listView.setAdapter(mAdapter);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            VpnSettings selected = VpnCheckHelper.getVpnSettings();
            // Saves only when nothing is saved yet or the tapped VPN's id differs from the saved
            // one; the list's single-choice mode moves the check mark by itself.
            if (null == selected || !mVpnList.get(position).mId.equals(selected.mId)) {
                VpnCheckHelper.saveVpnSettings(mVpnList.get(position));
            }
        });

        String orgCode = AgreementSettings.getInstance().getCurrentOrg(this);
        if (TextUtils.isEmpty(orgCode)) {
            // The callback's first parameter is taken as the list of login organizations.
            OrganizationManager.getInstance().queryLoginOrgs(this, params -> onOrgs((List<Organization>) params[0]));
        } else {
            load(orgCode);
        }
    }

    private void onOrgs(List<Organization> organizations) {
        // No organizations is shown the same way as a failed request: showList(null) sets the
        // request-failed text.
        if (organizations.isEmpty()) {
            showList(null);
            return;
        }
        // The first organization is stored as current before loading, so later visits use the
        // stored code and skip this query.
        AgreementSettings.getInstance().setCurrentOrg(this, organizations.get(0).mOrgCode);
        load(organizations.get(0).mOrgCode);
    }

    private void load(String orgCode) {
        VpnCheckHelper.loadVpnList(this, orgCode, this::showList);
    }

    /**
     * null stands for a failed request and an empty list for no VPNs, and both clear the old rows
     * first. For example, null gives zero rows and the request-failed text, while an empty list
     * gives zero rows and the no-VPN text.
     */
    private void showList(List<VpnSettings> vpnList) {
        mVpnList.clear();
        mAdapter.clear();
        if (null != vpnList) {
            mVpnList.addAll(vpnList);
        }
        VpnSettings selected = VpnCheckHelper.getVpnSettings();
        ListView listView = findViewById(R.id.lv_vpn);
        for (int i = 0; i < mVpnList.size(); i++) {
            mAdapter.add(mVpnList.get(i).mName);
            // Matching the saved VPN by id while adding rows re-checks the saved choice after
            // every reload.
            if (null != selected && mVpnList.get(i).mId.equals(selected.mId)) {
                listView.setItemChecked(i, true);
            }
        }
        mEmptyView.setText(null == vpnList ? R.string.request_failed : R.string.vpn_no_list);
        // The text shows only when there are no rows, whichever of the two messages it holds.
        mEmptyView.setVisibility(mVpnList.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
