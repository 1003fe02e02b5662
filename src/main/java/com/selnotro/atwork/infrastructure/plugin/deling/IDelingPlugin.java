package com.selnotro.atwork.infrastructure.plugin.deling;

import android.content.Context;

import com.selnotro.atwork.infrastructure.model.deling.DelingDeleteRecordsRequest;
import com.selnotro.atwork.infrastructure.model.deling.DelingOpenDoorAction;
import com.selnotro.atwork.infrastructure.model.deling.DelingReadRecordsAction;
import com.selnotro.atwork.infrastructure.plugin.Plugin;

/**
 * Contract of the optional door-lock plugin. Results come back through the listeners.
 */
public interface IDelingPlugin extends Plugin {

    void openDoor(Context context, DelingOpenDoorAction delingOpenDoorAction, DelingOpenDoorListener listener);

    /** Finds the lock devices near by; their ids reach the listener. */
    void subscribe(Context context, DelingListener listener);

    void readRecords(Context context, DelingReadRecordsAction delingReadRecordsAction, DelingReadRecordsListener listener);

    void deleteRecords(Context context, DelingDeleteRecordsRequest delingDeleteRecordsRequest, DelingDeleteRecordsListener listener);
}
