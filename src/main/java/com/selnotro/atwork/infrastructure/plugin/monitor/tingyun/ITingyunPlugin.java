/*
 * Monitoring plugin contract whose setters return the plugin itself, so settings can be chained in
 * one expression.
 */
package com.selnotro.atwork.infrastructure.plugin.monitor.tingyun;

import android.content.Context;

import com.selnotro.atwork.infrastructure.plugin.Plugin;

public interface ITingyunPlugin extends Plugin {
    void start(Context context);

    ITingyunPlugin setEnabled(boolean enabled);

    ITingyunPlugin setUserId(String str);
}
