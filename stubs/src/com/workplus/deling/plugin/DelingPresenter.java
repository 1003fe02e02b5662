/*
 * Each of the four listener methods passes a path under the user's locks, and a JSON body or null,
 * to call(), which wraps the listener in a Result. call() first asks DelingDataPresenter.locksUrl
 * for the address; while that gives null it fails with NO_LOCK_DATA at once on the calling thread.
 * Otherwise request() runs on one background thread, so calls are handled one at a time in order;
 * a null body makes it a GET and any body a JSON POST. A reply whose "status" is 0 hands its
 * "result" to onSuccess, and any other status goes to onFail with the reply's "message". A thrown
 * exception becomes NO_LOCK_DATA with the exception's text.
 */
package com.workplus.deling.plugin;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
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

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import kotlin.Unit;

/**
 * Stand-in for the door-lock vendor's lock plugin (not served by any registry), which
 * DelingService loads by name. Its locks are the stand-in server's (stubs/server DelingEndpoints),
 * reached at the address DelingDataPresenter keeps: the user's locks, opening one (the server
 * records it), reading and deleting a lock's open records. Answers reach the listeners on the main
 * thread; a failure carries the server's status and message.
 */
public class DelingPresenter implements IDelingPlugin {

    /** The data plugin was not set up (DelingDataManager.init at the start), or the server can't be reached. */
    public static final int NO_LOCK_DATA = -1;

    private static final ExecutorService sExecutor = Executors.newSingleThreadExecutor();

    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

    /** Created by PluginRegistry.isClassLoadable; registers itself under its contract. */
    public DelingPresenter() {
        PluginRegistry.register(IDelingPlugin.class, this);
    }

    @Override
    public void openDoor(Context context, DelingOpenDoorAction action, DelingOpenDoorListener listener) {
        call("/" + action.mDeviceId + "/open", new JsonObject(), new Result() {
            @Override
            public void onSuccess(JsonElement result) {
                listener.onSuccess();
            }

            @Override
            public void onFail(int errorCode, String errMessage) {
                listener.onFail(errorCode, errMessage);
            }
        });
    }

    @Override
    public void subscribe(Context context, DelingListener listener) {
        call("", null, new Result() {
            @Override
            public void onSuccess(JsonElement result) {
                List<String> deviceIds = new ArrayList<>();
                for (JsonElement id : result.getAsJsonArray()) {
                    deviceIds.add(id.getAsString());
                }
                listener.onSuccess(deviceIds);
            }

            @Override
            public void onFail(int errorCode, String errMessage) {
                listener.onFail(errorCode, errMessage);
            }
        });
    }

    @Override
    public void readRecords(Context context, DelingReadRecordsAction action, DelingReadRecordsListener listener) {
        call("/" + action.mDeviceId + "/records", null, new Result() {
            @Override
            public void onSuccess(JsonElement result) {
                listener.onSuccess(new Gson().fromJson(result, DelingReadRecordsResponse.class));
            }

            @Override
            public void onFail(int errorCode, String errMessage) {
                listener.onFail(errorCode, errMessage);
            }
        });
    }

    @Override
    public void deleteRecords(Context context, DelingDeleteRecordsRequest request, DelingDeleteRecordsListener listener) {
        JsonObject body = new JsonObject();
        body.add("record_ids", new Gson().toJsonTree(request.mRecordIds));
        call("/" + request.mDeviceId + "/records/delete", body, new Result() {
            @Override
            public void onSuccess(JsonElement result) {
                listener.onSuccess(Unit.INSTANCE);
            }

            @Override
            public void onFail(int errorCode, String errMessage) {
                listener.onFail(errorCode, errMessage);
            }
        });
    }

    /** What the server answered: its "result", or its status and message. */
    private interface Result {
        void onSuccess(JsonElement result);

        void onFail(int errorCode, String errMessage);
    }

    /** GETs the locks' path, or POSTs the body to it, off the main thread. */
    private static void call(String path, JsonObject body, Result result) {
        String url = DelingDataPresenter.locksUrl(path);
        if (null == url) {
            result.onFail(NO_LOCK_DATA, "door-lock data not set up");
            return;
        }
        sExecutor.execute(() -> {
            JsonObject reply;
            try {
                reply = request(url, body);
            } catch (Exception e) {
                sMainHandler.post(() -> result.onFail(NO_LOCK_DATA, e.toString()));
                return;
            }
            int status = reply.get("status").getAsInt();
            sMainHandler.post(() -> {
                if (0 == status) {
                    result.onSuccess(reply.get("result"));
                } else {
                    result.onFail(status, reply.get("message").getAsString());
                }
            });
        });
    }

    private static JsonObject request(String url, JsonObject body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            if (null != body) {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.toString().getBytes(StandardCharsets.UTF_8));
                }
            }
            InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                bytes.write(buffer, 0, n);
            }
            in.close();
            return JsonParser.parseString(bytes.toString("UTF-8")).getAsJsonObject();
        } finally {
            connection.disconnect();
        }
    }
}
