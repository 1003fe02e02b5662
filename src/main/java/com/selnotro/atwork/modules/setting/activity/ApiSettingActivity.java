/*
 * Displays the configured API server address in a single plain text view. launch starts the screen
 * from any activity, and onCreate builds that view in code without a layout resource.
 */
package com.selnotro.atwork.modules.setting.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.support.AppConfig;
import com.selnotro.atwork.support.AtworkBaseActivity;

/**
 * Shows the server address the app talks to (debug and internal builds).
 */
public class ApiSettingActivity extends AtworkBaseActivity {

    public static void launch(Activity activity) {
        activity.startActivity(new Intent(activity, ApiSettingActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView apiUrl = new TextView(this);
        // AppConfig.apiUrl is the format argument of the api_setting_url string resource, so the
        // resource supplies the wording around the address.
        apiUrl.setText(getString(R.string.api_setting_url, AppConfig.apiUrl));
        setContentView(apiUrl);
    }
}
