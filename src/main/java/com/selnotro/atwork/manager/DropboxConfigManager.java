package com.selnotro.atwork.manager;

import android.content.Context;

import com.selnotro.atwork.infrastructure.model.voip.DropboxConfig;

/**
 * The file permission of each group's files (members may only read, or change them too), kept on
 * the device.
 */
public class DropboxConfigManager {

    private static final DropboxConfigManager sInstance = new DropboxConfigManager();

    public static DropboxConfigManager getInstance() {
        return sInstance;
    }

    public DropboxConfig getDropboxConfig(Context context, String sourceId) {
        DropboxConfig config = new DropboxConfig();
        config.mReadOnly = context.getSharedPreferences("dropbox_config", Context.MODE_PRIVATE).getBoolean("read_only_" + sourceId, false);
        return config;
    }

    public void setReadOnly(Context context, String sourceId, boolean readOnly) {
        context.getSharedPreferences("dropbox_config", Context.MODE_PRIVATE).edit().putBoolean("read_only_" + sourceId, readOnly).apply();
        com.selnotro.atwork.infrastructure.shared.AgreementSettings.getInstance().setDropboxSettingValue(context, sourceId, String.valueOf(readOnly));
    }
}
