/*
 * Receives the nearby lock device ids that IDelingPlugin.subscribe finds.
 */
package com.selnotro.atwork.infrastructure.plugin.deling;

import java.util.List;

public interface DelingListener {

    void onSuccess(List<String> deviceIds);

    void onFail(int errorCode, String errMessage);
}
