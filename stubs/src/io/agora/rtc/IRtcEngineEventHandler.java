package io.agora.rtc;

/**
 * Stand-in for the Agora RTC SDK's IRtcEngineEventHandler (the meeting engine is not rebuilt):
 * the channel events an engine reports.
 */
public abstract class IRtcEngineEventHandler {

    public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
    }

    public void onUserJoined(int uid, int elapsed) {
    }

    public void onUserOffline(int uid, int reason) {
    }

    public void onUserMuteAudio(int uid, boolean muted) {
    }

    public void onUserEnableVideo(int uid, boolean enabled) {
    }

    public void onLeaveChannel() {
    }
}
