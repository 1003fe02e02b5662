package com.sangfor.ssl.service.setting;

/**
 * Stand-in for the Sangfor SSL VPN SDK's SystemConfiguration (not served by any registry): the
 * session the gateway gave at login.
 */
public class SystemConfiguration {

    private static final SystemConfiguration sInstance = new SystemConfiguration();

    private volatile String mSessionId;

    public static SystemConfiguration getInstance() {
        return sInstance;
    }

    public String getSessionId() {
        return mSessionId;
    }

    public void setSessionId(String sessionId) {
        mSessionId = sessionId;
    }
}
