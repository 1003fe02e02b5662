/*
 * Edits the user name and password of the VPN passed in the launch intent and saves it through
 * VpnCheckHelper. The object comes from the intent extra, and edits are handed on only through
 * saveVpnSettings when Save is tapped; leaving any other way saves nothing.
 */
package com.selnotro.atwork.modules.vpn.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.model.organizationSetting.VpnSettings;
import com.selnotro.atwork.modules.vpn.helper.VpnCheckHelper;
import com.selnotro.atwork.support.AtworkBaseActivity;

/**
 * Edits the VPN account (name and password) of a modifiable VPN and keeps it as the chosen VPN.
 */
public class ModifyVpnSettingActivity extends AtworkBaseActivity {

    public static final String DATA_VPN_SETTINGS = "DATA_VPN_SETTINGS";

    public static Intent createIntent(Context context, VpnSettings vpnSettings) {
        return new Intent(context, ModifyVpnSettingActivity.class).putExtra(DATA_VPN_SETTINGS, vpnSettings);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_vpn_setting);
        // The extra must be present, because its fields are read below without a null check.
        VpnSettings vpnSettings = (VpnSettings) getIntent().getSerializableExtra(DATA_VPN_SETTINGS);
        EditText username = findViewById(R.id.et_vpn_username);
        EditText password = findViewById(R.id.et_vpn_password);
        username.setText(vpnSettings.mUsername);
        password.setText(vpnSettings.mPassword);
        // Save writes both fields even if they are unchanged, so a cleared field is stored as an
        // empty string.
        findViewById(R.id.tv_vpn_save).setOnClickListener(v -> {
            vpnSettings.mUsername = username.getText().toString();
            vpnSettings.mPassword = password.getText().toString();
            VpnCheckHelper.saveVpnSettings(vpnSettings);
            finish();
        });
    }
}
