/*
 * Stores each domain's advertisement list as Gson JSON, together with its last fetch time, in one
 * private preferences file. The domain is appended to every key, so values for different domains
 * do not collide.
 */
package com.selnotro.atwork.infrastructure.shared;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selnotro.atwork.infrastructure.model.advertisement.AdvertisementConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * The advertisements last fetched for each domain and when they were fetched.
 */
public class AdvertisementShareInfo {

    private static final String SP_NAME = "advertisement_info";
    /**
     * Key prefixes; for example, domain "a" gives "advertisement_configs_a" and
     * "advertisement_update_time_a".
     */
    private static final String KEY_CONFIGS = "advertisement_configs_";
    private static final String KEY_UPDATE_TIME = "advertisement_update_time_";

    private static final AdvertisementShareInfo sInstance = new AdvertisementShareInfo();

    private final Gson mGson = new Gson();

    public static AdvertisementShareInfo getInstance() {
        return sInstance;
    }

    private SharedPreferences sp(Context context) {
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    /** The stored list; empty when none was stored. */
    public List<AdvertisementConfig> getAdvertisementConfigs(Context context, String domain) {
        String json = sp(context).getString(KEY_CONFIGS + domain, null);
        if (null == json) {
            return new ArrayList<>();
        }
        // The TypeToken keeps the element type, so Gson builds AdvertisementConfig objects rather
        // than maps; a stored JSON null parses to null and is handled on the next line.
        List<AdvertisementConfig> configs = mGson.fromJson(json, new TypeToken<List<AdvertisementConfig>>() {}.getType());
        return null == configs ? new ArrayList<>() : configs;
    }

    public void setAdvertisementConfigs(Context context, String domain, List<AdvertisementConfig> configs) {
        // apply writes to disk in the background, but a read made right after it already sees the
        // new value.
        sp(context).edit().putString(KEY_CONFIGS + domain, mGson.toJson(configs)).apply();
    }

    public long getLastUpdateTime(Context context, String domain) {
        // -1 means no fetch time was ever stored for this domain.
        return sp(context).getLong(KEY_UPDATE_TIME + domain, -1);
    }

    public void setLastUpdateTime(Context context, String domain, long time) {
        sp(context).edit().putLong(KEY_UPDATE_TIME + domain, time).apply();
    }
}
