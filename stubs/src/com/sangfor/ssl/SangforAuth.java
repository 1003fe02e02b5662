/*
 * Calls run init, then vpnInit, then vpnLogin: init keeps the delegate vpnInit requires, vpnInit
 * sets the gateway address that login, logout and post build on, and the session id in
 * SystemConfiguration carries the login to logout.
 */
package com.sangfor.ssl;

import android.app.Application;
import android.content.Context;

import com.sangfor.ssl.common.VpnCommon;
import com.sangfor.ssl.service.setting.SystemConfiguration;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Sangfor SSL VPN SDK's SangforAuth (not served by any registry). No device
 * tunnel is made: init checks that the gateway answers, login posts the name and password to the
 * gateway's sangfor/login and logout to sangfor/logout; results go to the delegate from a worker
 * thread, as the SDK's do. Status: 0 offline, 3 busy, 5 online.
 */
public class SangforAuth {

    private static final SangforAuth sInstance = new SangforAuth();

    private IVpnDelegate mDelegate;
    private final Map<String, String> mLoginParams = new HashMap<>();
    private volatile String mGateway;
    private volatile int mStatus = 0;
    private volatile String mError = "";

    public static SangforAuth getInstance() {
        return sInstance;
    }

    /**
     * The application, context and mode are ignored in this stub; only the delegate is kept.
     */
    public void init(Application application, Context context, IVpnDelegate delegate, int mode) throws SFException {
        if (null == delegate) {
            throw new SFException("no delegate");
        }
        mDelegate = delegate;
    }

    public void setLoginParam(String key, String value) {
        mLoginParams.put(key, value);
    }

    public boolean vpnInit(long ip, int port) {
        if (null == mDelegate || 0 >= port) {
            mError = "vpn not initialized";
            return false;
        }
        mGateway = "http://" + VpnCommon.longToIp(ip) + ":" + port + "/sangfor/";
        new Thread(() -> {
            try {
                post("hello", new JSONObject());
                mDelegate.vpnCallback(1, 0);
            } catch (IOException | JSONException e) {
                mError = "gateway unreachable: " + e.getMessage();
                mDelegate.vpnCallback(-2, 0);
            }
        }).start();
        return true;
    }

    /**
     * Only auth type 1, the name-and-password login, is accepted in this stub; any other auth type
     * returns false.
     */
    public boolean vpnLogin(int authType) {
        if (null == mGateway || 1 != authType) {
            mError = "auth type not supported";
            return false;
        }
        mStatus = 3;
        new Thread(() -> {
            try {
                JSONObject body = new JSONObject();
                body.put("name", mLoginParams.get("NamePasswordAuth.name"));
                body.put("password", mLoginParams.get("NamePasswordAuth.password"));
                JSONObject reply = post("login", body);
                if (0 == reply.optInt("status", -1)) {
                    SystemConfiguration.getInstance().setSessionId(reply.getJSONObject("result").getString("session_id"));
                    mStatus = 5;
                    mDelegate.vpnCallback(2, 17);
                } else {
                    mStatus = 0;
                    mError = reply.optString("message");
                    mDelegate.vpnCallback(-1, 1);
                }
            } catch (IOException | JSONException e) {
                mStatus = 0;
                mError = "gateway unreachable: " + e.getMessage();
                mDelegate.vpnCallback(-1, 1);
            }
        }).start();
        return true;
    }

    public boolean vpnLogout() {
        if (null == mGateway) {
            return false;
        }
        String session = SystemConfiguration.getInstance().getSessionId();
        boolean wasOnline = 5 == mStatus;
        mStatus = 0;
        SystemConfiguration.getInstance().setSessionId(null);
        if (wasOnline) {
            new Thread(() -> {
                try {
                    JSONObject body = new JSONObject();
                    body.put("session_id", session);
                    post("logout", body);
                } catch (IOException | JSONException e) {
                    mError = e.getMessage();
                }
                if (null != mDelegate) {
                    mDelegate.vpnCallback(3, 0);
                }
            }).start();
        }
        return true;
    }

    public int vpnQueryStatus() {
        return mStatus;
    }

    public String vpnGeterr() {
        return mError;
    }

    /** 1: the L3 VPN module is in use. */
    public int getModuleUsed() {
        return 1;
    }

    /**
     * These are fixed values in this stub: no SMS step ever happens, so there is no phone number
     * or countdown.
     */
    public String getSmsPhoneNum() {
        return "";
    }

    public int getSmsCountDown() {
        return 0;
    }

    private JSONObject post(String path, JSONObject body) throws IOException, JSONException {
        HttpURLConnection connection = (HttpURLConnection) new URL(mGateway + path).openConnection();
        try {
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream text = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                text.write(buffer, 0, n);
            }
            in.close();
            return new JSONObject(text.toString("UTF-8"));
        } finally {
            connection.disconnect();
        }
    }
}
