/*
 * Shows a read-only checkbox seeded from the intent and keeps it disabled while the dropbox config
 * is synced for the source, then shows the synced value. Each tap sends the new value through
 * DropboxConfigManager and flips the box back if the request fails.
 */
package com.selnotro.atwork.modules.dropbox.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.CheckBox;

import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.ApiCallback;
import com.selnotro.atwork.infrastructure.model.Dropbox;
import com.selnotro.atwork.manager.DropboxConfigManager;
import com.selnotro.atwork.support.AtworkBaseActivity;
import com.selnotro.atwork.utils.ErrorHandleUtil;

/**
 * The owner's file permission of a group's files: members may only read them, or change them too.
 */
public class DropboxRWSettingActivity extends AtworkBaseActivity {

    private static final String KEY_SOURCE_ID = "KEY_SOURCE_ID";
    /**
     * The value passed under KEY_READ_ONLY only sets the state shown until the sync returns.
     */
    private static final String KEY_READ_ONLY = "KEY_READ_ONLY";

    public static Intent createIntent(Context context, String sourceId, String domainId, Dropbox.SourceType sourceType, boolean readOnly) {
        return new Intent(context, DropboxRWSettingActivity.class)
                .putExtra(KEY_SOURCE_ID, sourceId)
                .putExtra("KEY_DOMAIN_ID", domainId)
                .putExtra("KEY_SOURCE_TYPE", sourceType)
                .putExtra(KEY_READ_ONLY, readOnly);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dropbox_rw_setting);
        String sourceId = getIntent().getStringExtra(KEY_SOURCE_ID);
        Dropbox.SourceType sourceType = (Dropbox.SourceType) getIntent().getSerializableExtra("KEY_SOURCE_TYPE");
        findViewById(R.id.title_bar_common_back).setOnClickListener(v -> finish());
        CheckBox readOnly = findViewById(R.id.dropbox_read_only);
        // Defaults to unchecked when the caller gave no value.
        readOnly.setChecked(getIntent().getBooleanExtra(KEY_READ_ONLY, false));
        // the server's permission replaces the one this phone kept; a change is saved there
        readOnly.setEnabled(false);
        // The callback reads the config back by source id instead of using its argument. The box
        // is enabled only after that, so taps cannot happen before the synced value is shown.
        DropboxConfigManager.getInstance().syncDropboxConfig(this, sourceType, sourceId, config -> {
            readOnly.setChecked(DropboxConfigManager.getInstance().getDropboxConfig(this, sourceId).mReadOnly);
            readOnly.setEnabled(true);
        });
        readOnly.setOnClickListener(v -> {
            // The CheckBox has already toggled when the click listener runs, so this is the value
            // the user chose.
            boolean checked = readOnly.isChecked();
            DropboxConfigManager.getInstance().setReadOnly(this, sourceType, sourceId, checked, new ApiCallback() {
                @Override
                public void onSuccess() {
                }

                @Override
                public void onFailure(int errorCode, String errorMsg) {
                    // Restores the state from before the tap; for example, a failed change to
                    // checked puts the box back to unchecked.
                    readOnly.setChecked(!checked);
                    ErrorHandleUtil.handleAppError(errorCode, errorMsg);
                }
            });
        });
    }
}
