package com.selnotro.atwork.manager;

import android.content.Context;

import com.google.gson.JsonObject;
import com.selnotro.atwork.api.sdk.ApiCallback;
import com.selnotro.atwork.api.sdk.UrlConstantManager;
import com.selnotro.atwork.api.sdk.net.HttpRequester;
import com.selnotro.atwork.infrastructure.BaseApplication;
import com.selnotro.atwork.infrastructure.model.Dropbox;
import com.selnotro.atwork.infrastructure.model.voip.DropboxConfig;
import com.selnotro.atwork.infrastructure.shared.AgreementSettings;
import com.selnotro.atwork.infrastructure.support.AppConfig;
import com.velbevan.threadpool.ThreadPoolHolder;

/**
 * The file permission of each group's files (members may only read, or change them too): the
 * server keeps it with the group's dropbox and the device the last one it heard.
 */
public class DropboxConfigManager {

    private static final DropboxConfigManager sInstance = new DropboxConfigManager();

    public static DropboxConfigManager getInstance() {
        return sInstance;
    }

    /** Hears, on the main thread, what the login user may do with the dropbox's files. */
    public interface DropboxConfigCallback {
        void onDropboxConfig(DropboxConfig config);
    }

    /** The group's file permission as the server last gave it. */
    public DropboxConfig getDropboxConfig(Context context, String sourceId) {
        DropboxConfig config = new DropboxConfig();
        config.mReadOnly = context.getSharedPreferences("dropbox_config", Context.MODE_PRIVATE).getBoolean("read_only_" + sourceId, false);
        return config;
    }

    /**
     * Asks the server for the dropbox's file permission and keeps it; the callback hears whether
     * the login user may only read the files (the owner may always change them).
     */
    public void syncDropboxConfig(Context context, Dropbox.SourceType sourceType, String sourceId, DropboxConfigCallback callback) {
        String url = String.format(UrlConstantManager.getInstance().getDropboxSettingsUrl(), AppConfig.DOMAIN_ID, sourceType, sourceId, DropboxManager.token(context));
        ThreadPoolHolder.getExecutor().execute(() -> {
            JsonObject reply = DropboxManager.parse(HttpRequester.getInstance().get(url));
            DropboxConfig config = getDropboxConfig(context, sourceId);
            if (0 == DropboxManager.status(reply)) {
                keep(context, sourceId, reply.getAsJsonObject("result").get("read_only").getAsBoolean());
                config.mReadOnly = !reply.getAsJsonObject("result").get("writable").getAsBoolean();
            }
            BaseApplication.runOnMainThread(() -> callback.onDropboxConfig(config));
        });
    }

    /** The owner's file permission for the group's files, saved on the server, then kept here. */
    public void setReadOnly(Context context, Dropbox.SourceType sourceType, String sourceId, boolean readOnly, ApiCallback callback) {
        String url = String.format(UrlConstantManager.getInstance().getDropboxSettingsUrl(), AppConfig.DOMAIN_ID, sourceType, sourceId, DropboxManager.token(context));
        JsonObject body = new JsonObject();
        body.addProperty("read_only", readOnly);
        ThreadPoolHolder.getExecutor().execute(() -> {
            JsonObject reply = DropboxManager.parse(HttpRequester.getInstance().put(url, body.toString()));
            int status = DropboxManager.status(reply);
            if (0 == status) {
                keep(context, sourceId, readOnly);
            }
            BaseApplication.runOnMainThread(() -> {
                if (0 == status) {
                    callback.onSuccess();
                } else {
                    callback.onFailure(status, null == reply ? null : reply.get("message").getAsString());
                }
            });
        });
    }

    private void keep(Context context, String sourceId, boolean readOnly) {
        context.getSharedPreferences("dropbox_config", Context.MODE_PRIVATE).edit().putBoolean("read_only_" + sourceId, readOnly).apply();
        AgreementSettings.getInstance().setDropboxSettingValue(context, sourceId, String.valueOf(readOnly));
    }
}
