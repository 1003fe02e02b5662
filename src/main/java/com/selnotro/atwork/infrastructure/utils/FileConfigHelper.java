package com.selnotro.atwork.infrastructure.utils;

import android.content.Context;

import java.io.File;

/**
 * Where the app keeps its files: under the app's files directory, per user and organization.
 */
public class FileConfigHelper {

    private static final FileConfigHelper sInstance = new FileConfigHelper();

    public static FileConfigHelper getInstance() {
        return sInstance;
    }

    /** The organization's VPN profile folder, made if missing, ending with a separator. */
    public String getVpnDirectory(Context context, String orgCode) {
        File dir = new File(new File(context.getFilesDir(), "vpn"), orgCode);
        dir.mkdirs();
        return dir.getAbsolutePath() + File.separator;
    }
}
