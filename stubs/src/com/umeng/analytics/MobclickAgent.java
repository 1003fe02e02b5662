package com.umeng.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Umeng's analytics agent (not served by any registry), with the member names the
 * app calls: it keeps what it is told in memory (sEvents) instead of sending it anywhere.
 */
public class MobclickAgent {

    public static UMAnalyticsConfig sConfig;
    public static boolean sCatchUncaughtExceptions;
    public static boolean sDebugMode;
    /** What was reported, in order: "resume:..", "pause:..", "page_start:..", "page_end:..", "event:..". */
    public static final List<String> sEvents = new ArrayList<>();

    public static class UMAnalyticsConfig {
        public final Context mContext;
        public final String mAppkey;
        public final String mChannelId;

        public UMAnalyticsConfig(Context context, String appKey, String channelId) {
            mContext = context;
            mAppkey = appKey;
            mChannelId = channelId;
        }
    }

    public static void startWithConfigure(UMAnalyticsConfig config) {
        sConfig = config;
    }

    /** Catch uncaught exceptions. */
    public static void setCatchUncaughtExceptions(boolean enabled) {
        sCatchUncaughtExceptions = enabled;
    }

    /** Debug log. */
    public static void setDebugMode(boolean enabled) {
        sDebugMode = enabled;
    }

    public static void onResume(Context context) {
        sEvents.add("resume:" + context.getClass().getSimpleName());
    }

    public static void onPause(Context context) {
        sEvents.add("pause:" + context.getClass().getSimpleName());
    }

    /** Page start. */
    public static void onPageStart(String pageName) {
        sEvents.add("page_start:" + pageName);
    }

    /** Page end. */
    public static void onPageEnd(String pageName) {
        sEvents.add("page_end:" + pageName);
    }

    /** Event. */
    public static void onEvent(Context context, String eventId) {
        sEvents.add("event:" + eventId);
    }
}
