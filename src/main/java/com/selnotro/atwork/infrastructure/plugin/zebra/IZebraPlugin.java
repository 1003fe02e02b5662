/*
 * Device plugin contract: after init, commands and status queries go as strings, data and status
 * arrive through listeners, density and speed are tunable, and release ends use.
 */
package com.selnotro.atwork.infrastructure.plugin.zebra;

import android.content.Context;

import com.selnotro.atwork.infrastructure.plugin.Plugin;

public interface IZebraPlugin extends Plugin {

    void init(Context context);

    String sendCommand(Context context, String str);

    String queryStatus(Context context, String str);

    void setDataListener(ZebraDataListener zebraDataListener);

    void setStatusListener(ZebraStatusListener zebraStatusListener);

    void setDensity(int i);

    void setSpeed(int i);

    void release();
}
