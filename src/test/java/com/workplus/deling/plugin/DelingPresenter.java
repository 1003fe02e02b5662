package com.workplus.deling.plugin;

import android.content.Context;

import com.selnotro.atwork.cordova.plugin.DelingReadRecordsResponse;
import com.selnotro.atwork.infrastructure.model.deling.DelingDeleteRecordsRequest;
import com.selnotro.atwork.infrastructure.model.deling.DelingOpenDoorAction;
import com.selnotro.atwork.infrastructure.model.deling.DelingReadRecordsAction;
import com.selnotro.atwork.infrastructure.plugin.PluginRegistry;
import com.selnotro.atwork.infrastructure.plugin.deling.DelingDeleteRecordsListener;
import com.selnotro.atwork.infrastructure.plugin.deling.DelingListener;
import com.selnotro.atwork.infrastructure.plugin.deling.DelingOpenDoorListener;
import com.selnotro.atwork.infrastructure.plugin.deling.DelingReadRecordsListener;
import com.selnotro.atwork.infrastructure.plugin.deling.IDelingPlugin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kotlin.Unit;

/**
 * The optional door-lock plugin, present only in the tests: one lock "door-1" with two open
 * records. Created by PluginRegistry.isClassLoadable, it registers itself under its contract.
 */
public class DelingPresenter implements IDelingPlugin {

    public static final int NO_SUCH_LOCK = 404;

    public final List<String> opened = new ArrayList<>();
    private final Map<String, Long> records = new LinkedHashMap<>();

    public DelingPresenter() {
        records.put("r1", 1000L);
        records.put("r2", 2000L);
        PluginRegistry.register(IDelingPlugin.class, this);
    }

    @Override
    public void openDoor(Context context, DelingOpenDoorAction action, DelingOpenDoorListener listener) {
        if (!"door-1".equals(action.mDeviceId)) {
            listener.onFail(NO_SUCH_LOCK, "no such lock");
            return;
        }
        opened.add(action.mDeviceId);
        listener.onSuccess();
    }

    @Override
    public void subscribe(Context context, DelingListener listener) {
        listener.onSuccess(Arrays.asList("door-1"));
    }

    @Override
    public void readRecords(Context context, DelingReadRecordsAction action, DelingReadRecordsListener listener) {
        if (!"door-1".equals(action.mDeviceId)) {
            listener.onFail(NO_SUCH_LOCK, "no such lock");
            return;
        }
        DelingReadRecordsResponse response = new DelingReadRecordsResponse();
        response.mRecords = new ArrayList<>();
        for (Map.Entry<String, Long> entry : records.entrySet()) {
            DelingReadRecordsResponse.Record record = new DelingReadRecordsResponse.Record();
            record.mRecordId = entry.getKey();
            record.mTime = entry.getValue();
            response.mRecords.add(record);
        }
        listener.onSuccess(response);
    }

    @Override
    public void deleteRecords(Context context, DelingDeleteRecordsRequest request, DelingDeleteRecordsListener listener) {
        if (!"door-1".equals(request.mDeviceId)) {
            listener.onFail(NO_SUCH_LOCK, "no such lock");
            return;
        }
        records.keySet().removeAll(request.mRecordIds);
        listener.onSuccess(Unit.INSTANCE);
    }
}
