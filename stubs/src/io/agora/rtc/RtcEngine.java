package io.agora.rtc;

import android.content.Context;
import android.view.SurfaceView;
import android.view.View;

import io.agora.rtc.video.VideoCanvas;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Agora RTC SDK's RtcEngine (the meeting engine is not rebuilt). No media
 * flows: channels live in this process; engines in the same channel see each other join, leave,
 * mute and switch video, and a canvas only records which view shows which uid.
 */
public class RtcEngine {

    private static final Map<String, Map<Integer, RtcEngine>> sChannels = new HashMap<>();

    private final IRtcEngineEventHandler mHandler;
    private final Map<View, Integer> mCanvases = new HashMap<>();
    private String mChannel;
    private int mUid;

    private RtcEngine(IRtcEngineEventHandler handler) {
        mHandler = handler;
    }

    /**
     * The context and appId are ignored here, unlike Agora, which sets up its native engine with
     * them.
     */
    public static RtcEngine create(Context context, String appId, IRtcEngineEventHandler handler) {
        return new RtcEngine(handler);
    }

    public static SurfaceView CreateRendererView(Context context) {
        return new SurfaceView(context);
    }

    public int enableVideo() {
        setVideo(true);
        return 0;
    }

    public int disableVideo() {
        setVideo(false);
        return 0;
    }

    private void setVideo(boolean enabled) {
        for (RtcEngine other : others()) {
            other.mHandler.onUserEnableVideo(mUid, enabled);
        }
    }

    /** Joins as uid; returns 0, or -17 when already in a channel. */
    public int joinChannel(String token, String channel, String info, int uid) {
        if (null != mChannel) {
            return -17;
        }
        List<RtcEngine> present;
        synchronized (sChannels) {
            Map<Integer, RtcEngine> members = sChannels.computeIfAbsent(channel, c -> new LinkedHashMap<>());
            present = new ArrayList<>(members.values());
            members.put(uid, this);
        }
        mChannel = channel;
        mUid = uid;
        // Callbacks run at once on the caller's thread with elapsed 0, whereas Agora delivers them
        // later on its own callback thread with elapsed milliseconds.
        mHandler.onJoinChannelSuccess(channel, uid, 0);
        for (RtcEngine other : present) {
            mHandler.onUserJoined(other.mUid, 0);
            other.mHandler.onUserJoined(uid, 0);
        }
        return 0;
    }

    public int leaveChannel() {
        if (null == mChannel) {
            return 0;
        }
        List<RtcEngine> others = others();
        synchronized (sChannels) {
            Map<Integer, RtcEngine> members = sChannels.get(mChannel);
            members.remove(mUid);
            if (members.isEmpty()) {
                sChannels.remove(mChannel);
            }
        }
        mChannel = null;
        for (RtcEngine other : others) {
            other.mHandler.onUserOffline(mUid, 0);
        }
        mHandler.onLeaveChannel();
        return 0;
    }

    public int muteLocalAudioStream(boolean muted) {
        for (RtcEngine other : others()) {
            other.mHandler.onUserMuteAudio(mUid, muted);
        }
        return 0;
    }

    public int setupLocalVideo(VideoCanvas canvas) {
        // Only the view and uid pair is recorded and nothing is drawn, unlike Agora, which renders
        // the stream into the view.
        mCanvases.put(canvas.view, canvas.uid);
        return 0;
    }

    public int setupRemoteVideo(VideoCanvas canvas) {
        mCanvases.put(canvas.view, canvas.uid);
        return 0;
    }

    /** The uid whose video this view shows, or null. */
    public Integer getCanvasUid(View view) {
        return mCanvases.get(view);
    }

    private List<RtcEngine> others() {
        List<RtcEngine> others = new ArrayList<>();
        synchronized (sChannels) {
            Map<Integer, RtcEngine> members = null == mChannel ? null : sChannels.get(mChannel);
            if (null != members) {
                for (RtcEngine engine : members.values()) {
                    if (engine != this) {
                        others.add(engine);
                    }
                }
            }
        }
        return others;
    }
}
