/*
 * Shows a cancelable dialog listing mail accounts as rows and reports the tapped account to a
 * listener. The caller builds arguments with newArguments, attaches them and sets an
 * AccountSelectListener. onCreate then reads the list back from the arguments, and onCreateView
 * inflates the layout and builds one row per entry. Each row resolves its K9Account's uuid to an
 * Account through Preferences, and a tap passes that Account to the listener.
 */
package com.selnotro.atwork.modules.dropbox.component;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.component.OrgSwitchDialogItemView;
import com.selnotro.atwork.infrastructure.model.K9Account;
import com.selnotro.theme.manager.ThemeColors;
import com.selnotro.theme.manager.ThemeManager;
import com.fsck.k9.Account;
import com.fsck.k9.Preferences;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 选择邮箱账户的Dialog
 */
public class AccountSwitchDialog extends DialogFragment {

    private LinearLayout orgSwitchLayout;
    private AccountSelectListener accountSelectListener;
    private String mTitle;
    private TextView mTvTitle;

    /**
     *
     * 可供选择的账户列表
     */
    private List<K9Account> accountList = new ArrayList<>();

    /**
     * Packs the list under the key loadAccounts reads back. The cast requires the passed List to
     * be Serializable, as ArrayList is, or it throws ClassCastException.
     */
    public Bundle newArguments(List<K9Account> orgList) {
        Bundle arguments = new Bundle();
        arguments.putSerializable("K9ACCOUNT_LIST", (Serializable) orgList);
        return arguments;
    }

    public void loadAccounts() {
        Bundle arguments = getArguments();
        // With no arguments attached, accountList keeps its empty default and the dialog shows no
        // rows.
        if(arguments == null) {
            return;
        }
        accountList = (List<K9Account>) arguments.getSerializable("K9ACCOUNT_LIST");
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(android.support.v4.app.DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Holo_Light_Dialog);
        // Must run here, before onCreateView, because initViews builds the rows from accountList.
        loadAccounts();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_org_switch, null);
        ThemeManager.getInstance().applyTheme((ViewGroup) view);
        initViews(view);

        setCancelable(true);
        return view;
    }

    private void initViews(View view) {
        mTvTitle = (TextView) view.findViewById(R.id.title);
        orgSwitchLayout = (LinearLayout) view.findViewById(R.id.org_switch_layout);
        mTvTitle.setText("请选择邮箱账户");
        int i = 0;
        for(K9Account account : accountList) {
            OrgSwitchDialogItemView orgItemView = new OrgSwitchDialogItemView(getContext());
            // The account is looked up by uuid when the row is built, and both the row label and
            // the value handed to the listener come from this lookup.
            Account acc = Preferences.getPreferences(getContext()).getAccount(account.accountuuid);
            orgItemView.setOrgName(acc.getName());
            // the first account is shown as selected
            if(i == 0) {
                orgItemView.setSelectImg(R.mipmap.org_switch_select);
                orgItemView.setTextColor(ThemeColors.getPrimaryColor());
            } else {
                orgItemView.setSelectImg(R.mipmap.org_switch_no_select);
            }
            i++;
            orgItemView.setSelectVisible(OrgSwitchDialogItemView.VISIBLE);
            orgSwitchLayout.addView(orgItemView);

            // The listener must be set before any row is tapped, since onAccountClick calls it
            // directly.
            orgItemView.setOnClickListener(view1 -> onAccountClick(acc, view1));
        }
        // Hides the divider under the last row. This relies on the layout's children being exactly
        // these rows in list order, so with three accounts child 2 is the last row.
        if(!accountList.isEmpty()) {
            ((OrgSwitchDialogItemView) orgSwitchLayout.getChildAt(accountList.size() - 1)).hideDivider();
        }
        // A non-null mTitle replaces the default title set above.
        if(mTitle != null) {
            mTvTitle.setText(mTitle);
        }
    }

    private void onAccountClick(Account account, View selectedView) {
        accountSelectListener.onItemClick(account);
    }

    public void setAccountSelectListener(AccountSelectListener accountSelectListener) {
        this.accountSelectListener = accountSelectListener;
    }

    public interface AccountSelectListener {

        void onItemClick(Account account);
    }
}
