package com.selnotro.atwork.infrastructure.support;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The app's build settings, read once at start from assets/config.properties.
 */
public class AppConfig {

    public static final String CONFIG_FILE = "config.properties";

    /** The server's base URL, ending with a slash. */
    public static String apiUrl;

    public static String DOMAIN_ID;

    /** Log in through the stored identity (single sign-on) instead of the account screen. */
    public static boolean loginWithIdentity;

    public static void init(Context context) {
        Properties properties = new Properties();
        try (InputStream in = context.getAssets().open(CONFIG_FILE)) {
            properties.load(in);
        } catch (IOException e) {
            throw new IllegalStateException("missing assets/" + CONFIG_FILE, e);
        }
        apiUrl = properties.getProperty("api_url");
        DOMAIN_ID = properties.getProperty("domain_id");
        loginWithIdentity = Boolean.parseBoolean(properties.getProperty("login_with_identity", "false"));
    }

    /** Usage analytics on or off, with the analytics key and the channel this build reports. */
    public static boolean analyticsEnabled = true;
    public static String analyticsAppKey = "";
    public static String analyticsChannel = "atwork";

    /** Push service app id and key; this build has none of its own. */
    public static String miPushAppId = "";
    public static String miPushAppKey = "";

    /** WeChat app id, registered when WeChat starts, and the default of the WeChat entry. */
    public static String WX_APP_ID = "";
    public static String DEFAULT_APP_ID = WX_APP_ID;

    /** Media downloads are stored as they come (not encrypted). */
    public static final boolean DOWNLOAD_OPTION = false;

    /** QQ open platform app id; this build has none of its own. */
    public static String QQ_APP_ID = "";
}
