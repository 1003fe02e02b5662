/*
 * Result callback for deleting door-lock records through IDelingPlugin.
 */
package com.selnotro.atwork.infrastructure.plugin.deling;

import kotlin.Unit;

public interface DelingDeleteRecordsListener {

    void onSuccess(Unit response);

    void onFail(int errorCode, String errMessage);
}
