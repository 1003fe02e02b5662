/*
 * Receives the records fetched by IDelingPlugin.readRecords, or an error code and message.
 */
package com.selnotro.atwork.infrastructure.plugin.deling;

import com.selnotro.atwork.cordova.plugin.DelingReadRecordsResponse;

public interface DelingReadRecordsListener {

    void onSuccess(DelingReadRecordsResponse response);

    void onFail(int errorCode, String errMessage);
}
