/*
 * Declares a plugin contract that is initialized with timing and key values, then started and
 * stopped.
 */
package com.selnotro.atwork.infrastructure.plugin;

import android.content.Context;

public class BaiduSdkPlugin {

    public interface IBaiduSdkPlugin extends Plugin {
        void init(Context context, long eventId, String appKey, int period, int delay);

        void start();

        void stop();
    }

}
