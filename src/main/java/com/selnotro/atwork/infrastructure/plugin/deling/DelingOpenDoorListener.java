/*
 * Reports whether an IDelingPlugin door-open attempt succeeded or failed.
 */
package com.selnotro.atwork.infrastructure.plugin.deling;

public interface DelingOpenDoorListener {

    void onSuccess();

    void onFail(int errorCode, String errMessage);
}
