/*
 * Wraps the Umeng MobclickAgent analytics calls in a singleton. Every method does nothing when
 * analytics were switched off in AppConfig at construction. init starts the agent with the
 * application context, app key and channel, turns agent debug logging off and has the agent catch
 * uncaught exceptions. The lifecycle, page and event methods pass their arguments straight to the
 * agent.
 */
package com.selnotro.atwork.manager;

import android.content.Context;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.infrastructure.support.AppConfig;
import com.selnotro.atwork.infrastructure.utils.Logger;
import com.umeng.analytics.MobclickAgent;

/**
 * 事件统计分析
 */
public class AnalyticsManager {

    public static final String TAG = "ae";

    public static AnalyticsManager instance =  new AnalyticsManager();
    /**
     * Read once when the instance is built, so later changes to AppConfig.analyticsEnabled have no
     * effect on this instance.
     */
    private boolean enabled = AppConfig.analyticsEnabled;

    public static AnalyticsManager getInstance() {
        // The instance is created eagerly, so the null branch only runs if the public field has
        // been set to null.
        synchronized (TAG) {
            if (instance == null) {
                instance = new AnalyticsManager();
            }
            return instance;
        }
    }

    public void init(String appKey, String channel){
        if(!enabled) {
            return;
        }

        MobclickAgent.startWithConfigure(new MobclickAgent.UMAnalyticsConfig(AtworkApplication.baseContext,appKey,channel));
        getInstance().setLogEnabled(false);
        MobclickAgent.setCatchUncaughtExceptions(true);
    }

    /**
     * The parameter shadows the field: this.enabled is the master switch, and the argument only
     * chooses agent debug mode.
     */
    public void setLogEnabled(boolean enabled) {
        if(!this.enabled) {
            return;
        }

        MobclickAgent.setDebugMode(enabled);
    }

    public void onResume(Context context) {
        if(!enabled) {
            return;
        }

        MobclickAgent.onResume(context);
        Logger.i("Resume", "show  " + context);
    }

    public void onPause(Context context) {
        if(!enabled) {
            return;
        }

        MobclickAgent.onPause(context);
    }

    public void onPageStart(String pageName) {
        if(!enabled) {
            return;
        }

        MobclickAgent.onPageStart(pageName);
    }

    public void onPageEnd(String pageName) {
        if(!enabled) {
            return;
        }

        MobclickAgent.onPageEnd(pageName);
    }

    public void onEvent(Context context, String eventId) {
        if(!enabled) {
            return;
        }

        MobclickAgent.onEvent(context, eventId);
    }
}
