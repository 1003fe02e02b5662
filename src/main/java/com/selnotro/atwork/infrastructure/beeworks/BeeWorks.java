package com.selnotro.atwork.infrastructure.beeworks;

import android.content.Context;

import com.selnotro.atwork.infrastructure.support.AppConfig;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The keys of the outside SDKs the app uses, read from assets/config.properties.
 */
public class BeeWorks {

    private static BeeWorks sInstance;

    public final Config config = new Config();

    public static synchronized BeeWorks getInstance() {
        if (null == sInstance) {
            sInstance = new BeeWorks();
        }
        return sInstance;
    }

    public void init(Context context) {
        Properties properties = new Properties();
        try (InputStream in = context.getAssets().open(AppConfig.CONFIG_FILE)) {
            properties.load(in);
        } catch (IOException e) {
            throw new IllegalStateException("missing assets/" + AppConfig.CONFIG_FILE, e);
        }
        config.amap.mAppKey = properties.getProperty("amap_key");
        config.appName = properties.getProperty("app_name");
        mTabNames.putAll(properties);
    }

    public static class Config {
        public final Amap amap = new Amap();
        /** The app's name as this build shows it, e.g. in the me tab's about row; null for the default. */
        public String appName;
    }

    public static class Amap {
        public String mAppKey;
    }

    /** A main screen tab as the build names it. */
    public static class BeeWorksTab {
        public String id;
        /** The tab's title; null for the default. */
        public String name;
    }

    /** The tab with the id; its name comes from the setting tab_<id>_name (none: null). */
    public BeeWorksTab getTab(Context context, String id) {
        BeeWorksTab tab = new BeeWorksTab();
        tab.id = id;
        tab.name = mTabNames.getProperty("tab_" + id + "_name");
        return tab;
    }

    private final Properties mTabNames = new Properties();
}
