/*
 * Keeps the state of the single meeting the user is in, on top of the Agora RtcEngine: invited
 * members keyed by engine uid, the uids that have joined the channel, the focused uid, the user's
 * mute and phone-call state, and the CallState. startMeeting fills the members, creates the
 * engine, moves the state to Calling and joins the channel. EngineEvents callbacks then update the
 * joined set and member flags, and the first remote join moves the state to StartCall. endMeeting
 * leaves the channel, sets Ended and reports the meeting as SUCCESS or FAILED depending on whether
 * anyone else joined. Call-state and member changes reach registered CallStateListeners through
 * snapshots of the listener list.
 */
package com.selnotro.atwork.manager;

import android.content.Context;
import android.view.SurfaceView;

import com.selnotro.atwork.infrastructure.model.voip.CallState;
import com.selnotro.atwork.infrastructure.model.voip.MeetingStatus;
import com.selnotro.atwork.infrastructure.model.voip.VoipMeetingMember;
import com.selnotro.atwork.infrastructure.model.voip.VoipType;
import com.selnotro.atwork.modules.chat.service.MeetingStatusService;
import com.selnotro.atwork.modules.voip.manager.agora.listener.CallStateListener;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;
import io.agora.rtc.video.VideoCanvas;

/**
 * The meeting the user is in, over the meeting engine: its members (by engine uid), who has
 * joined, the focused member, the user's microphone and video, and the call's phase. Meeting
 * views register as CallStateListener.
 */
public class PhotoStateManager {

    /**
     * Created when the class loads; every caller shares this one manager, so only one meeting can
     * be tracked at a time.
     */
    private static final PhotoStateManager sInstance = new PhotoStateManager();

    public static PhotoStateManager getInstance() {
        return sInstance;
    }

    /**
     * Guarded by its own lock rather than the manager's monitor, so listeners are snapshotted
     * without taking the meeting lock.
     */
    private final List<CallStateListener> mListeners = new ArrayList<>();
    /**
     * Insertion order is kept, so getMembers lists self first and then the invited members in the
     * order given to startMeeting.
     */
    private final Map<Integer, VoipMeetingMember> mMembers = new LinkedHashMap<>();
    /**
     * Uids the engine has reported as in the channel, including self once onJoinChannelSuccess
     * arrives; guarded by this.
     */
    private final Set<Integer> mJoined = new HashSet<>();
    private RtcEngine mEngine;
    private String mMeetingId;
    private VoipMeetingMember mSelfMember;
    private VoipType mVoipType;
    /**
     * Only Calling and StartCall count as in a call, so Idle and Ended both allow a new
     * startMeeting.
     */
    private CallState mCallState = CallState.CallState_Idle;
    /**
     * Stays at -1 until the first startMeeting, which sets it to self's uid.
     */
    private int mFocusUid = -1;
    private boolean mMuted;
    private boolean mPhoneCalling;
    /**
     * Wall-clock ms of the first remote join; 0 means nobody else has joined. It is reset only by
     * startMeeting, so after endMeeting it still describes the meeting that just ended.
     */
    private long mTalkStart;

    /** The engine's uid of a user: the same on every device. */
    public static int uidOf(String userId) {
        // Clearing the sign bit keeps uids non-negative, e.g. a hashCode of -5 (0xFFFFFFFB)
        // becomes 0x7FFFFFFB = 2147483643; String.hashCode is fixed by the language, so every
        // device derives the same uid.
        return userId.hashCode() & 0x7fffffff;
    }

    /**
     * Joins the meeting's channel as self; members are everyone invited, self included. Returns
     * false when a meeting is already on.
     */
    public synchronized boolean startMeeting(Context context, String meetingId, VoipMeetingMember self, List<VoipMeetingMember> members, VoipType voipType) {
        if (isInCall()) {
            return false;
        }
        // Drops the previous meeting's members and joined uids before the new ones are added.
        mMembers.clear();
        mJoined.clear();
        self.uid = uidOf(self.mUserId);
        self.videoEnabled = VoipType.VIDEO == voipType;
        // Self goes in first, so an invited entry with the same uid is skipped by putIfAbsent
        // below; among duplicate invitees the first one also wins.
        mMembers.put(self.uid, self);
        for (VoipMeetingMember member : members) {
            member.uid = uidOf(member.mUserId);
            member.videoEnabled = VoipType.VIDEO == voipType;
            mMembers.putIfAbsent(member.uid, member);
        }
        mSelfMember = self;
        mMeetingId = meetingId;
        mVoipType = voipType;
        mFocusUid = self.uid;
        mMuted = false;
        mTalkStart = 0;
        // The application context keeps the engine from holding an activity; EngineEvents is an
        // inner class and writes straight into this manager.
        mEngine = RtcEngine.create(context.getApplicationContext(), meetingId, new EngineEvents());
        if (VoipType.VIDEO == voipType) {
            mEngine.enableVideo();
        }
        // Listeners hear Calling before the join is requested; this runs inside the synchronized
        // method, so listener code runs while holding the manager's lock.
        setCallState(CallState.CallState_Calling);
        // Joins with self's uid, which other devices compute for this user through uidOf.
        mEngine.joinChannel(null, meetingId, null, self.uid);
        return true;
    }

    /** Leaves the meeting; the call ends for this user. */
    public void endMeeting() {
        RtcEngine engine;
        // The engine is taken and the field cleared under the lock, so a second endMeeting returns
        // early and the surface methods see no engine; leaveChannel then runs outside the lock.
        synchronized (this) {
            engine = mEngine;
            mEngine = null;
        }
        if (null == engine) {
            return;
        }
        engine.leaveChannel();
        synchronized (this) {
            mJoined.clear();
        }
        // Ended makes isInCall false, so the next startMeeting is allowed.
        setCallState(CallState.CallState_Ended);
        MeetingStatusService.getInstance().updateMeetingStatus(mMeetingId,
                hasTalked() ? MeetingStatus.SUCCESS : MeetingStatus.FAILED,
                System.currentTimeMillis());
    }

    public String getMeetingId() {
        return mMeetingId;
    }

    public VoipType getVoipType() {
        return mVoipType;
    }

    public CallState getCallState() {
        return mCallState;
    }

    /** Joining or talking. */
    public boolean isInCall() {
        return CallState.CallState_Calling == mCallState || CallState.CallState_StartCall == mCallState;
    }

    /** Whether anyone besides the user joined the last or current meeting. */
    public boolean hasTalked() {
        return 0 != mTalkStart;
    }

    public VoipMeetingMember getSelfMember() {
        return mSelfMember;
    }

    public synchronized VoipMeetingMember getMember(int uid) {
        return mMembers.get(uid);
    }

    public synchronized List<VoipMeetingMember> getMembers() {
        // A copy, so callers can iterate while engine callbacks change the map; the member objects
        // themselves are shared.
        return new ArrayList<>(mMembers.values());
    }

    public synchronized boolean isMemberInCall(int uid) {
        return mJoined.contains(uid);
    }

    public int getFocusUid() {
        return mFocusUid;
    }

    public void setFocusUid(int uid) {
        // No listener is notified; callers redraw their own views.
        mFocusUid = uid;
    }

    public boolean isMuted() {
        return mMuted;
    }

    public void setMuted(boolean muted) {
        mMuted = muted;
        mSelfMember.muted = muted;
        // During a phone call the engine stays muted; the choice is only recorded, and
        // setPhoneCalling applies it when the call ends.
        if (null != mEngine && !mPhoneCalling) {
            mEngine.muteLocalAudioStream(muted);
        }
        notifyMembersChanged();
    }

    /**
     * A phone call started or ended during the meeting: while it lasts the microphone is off;
     * afterwards it is as the user left it.
     */
    public void setPhoneCalling(boolean phoneCalling) {
        mPhoneCalling = phoneCalling;
        if (null != mEngine) {
            // Example: mMuted false and a phone call starts, so audio is muted; when the call
            // ends, muteLocalAudioStream(false) restores the user's choice.
            mEngine.muteLocalAudioStream(phoneCalling || mMuted);
        }
    }

    public boolean isPhoneCalling() {
        return mPhoneCalling;
    }

    public void registerCallStateListener(CallStateListener listener) {
        synchronized (mListeners) {
            // Duplicates are ignored, so a listener gets each event once.
            if (!mListeners.contains(listener)) {
                mListeners.add(listener);
            }
        }
    }

    public void unregisterCallStateListener(CallStateListener listener) {
        synchronized (mListeners) {
            mListeners.remove(listener);
        }
    }

    /** A view for a member's video, or null when no meeting is on. */
    public SurfaceView createSurfaceView(Context context) {
        return null == mEngine ? null : RtcEngine.CreateRendererView(context);
    }

    /** Shows the uid's video (the user's own camera for self) in the view. */
    public void bindSurfaceToUid(SurfaceView surfaceView, int uid) {
        RtcEngine engine = mEngine;
        if (null == engine) {
            return;
        }
        // RENDER_MODE_HIDDEN fills the view, cropping the video where the aspect ratios differ.
        VideoCanvas canvas = new VideoCanvas(surfaceView, VideoCanvas.RENDER_MODE_HIDDEN, uid);
        // Self's uid is wired to the local camera; every other uid is set up as remote video.
        if (null != mSelfMember && mSelfMember.uid == uid) {
            engine.setupLocalVideo(canvas);
        } else {
            engine.setupRemoteVideo(canvas);
        }
    }

    /** The uid a view shows, or null (for a view bound with bindSurfaceToUid). */
    public Integer getBoundUid(SurfaceView surfaceView) {
        RtcEngine engine = mEngine;
        return null == engine ? null : engine.getCanvasUid(surfaceView);
    }

    private void setCallState(CallState state) {
        mCallState = state;
        // Listeners run on the calling thread, which for EngineEvents is the engine's callback
        // thread.
        for (CallStateListener listener : listeners()) {
            listener.onCallStateChanged(state);
        }
    }

    private void notifyMembersChanged() {
        for (CallStateListener listener : listeners()) {
            listener.onMembersChanged();
        }
    }

    private List<CallStateListener> listeners() {
        synchronized (mListeners) {
            // The snapshot lets a listener unregister during a notification without breaking the
            // loop.
            return new ArrayList<>(mListeners);
        }
    }

    /**
     * Handlers update the shared sets under the manager's lock, then notify listeners outside it.
     */
    private class EngineEvents extends IRtcEngineEventHandler {

        @Override
        public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
            synchronized (PhotoStateManager.this) {
                mJoined.add(uid);
            }
            notifyMembersChanged();
        }

        @Override
        public void onUserJoined(int uid, int elapsed) {
            boolean first;
            synchronized (PhotoStateManager.this) {
                mJoined.add(uid);
                // The check and the set share one lock, so only the first remote join records
                // mTalkStart and moves the state to StartCall; later joins only notify members.
                first = 0 == mTalkStart;
                if (first) {
                    mTalkStart = System.currentTimeMillis();
                }
            }
            if (first) {
                setCallState(CallState.CallState_StartCall);
            }
            notifyMembersChanged();
        }

        @Override
        public void onUserOffline(int uid, int reason) {
            synchronized (PhotoStateManager.this) {
                // The member stays in mMembers, so a view can still list them as invited but no
                // longer in the call.
                mJoined.remove(uid);
            }
            notifyMembersChanged();
        }

        @Override
        public void onUserMuteAudio(int uid, boolean muted) {
            VoipMeetingMember member = getMember(uid);
            // Uids that are not invited members are ignored, but listeners are still notified.
            if (null != member) {
                member.muted = muted;
            }
            notifyMembersChanged();
        }

        @Override
        public void onUserEnableVideo(int uid, boolean enabled) {
            VoipMeetingMember member = getMember(uid);
            if (null != member) {
                member.videoEnabled = enabled;
            }
            notifyMembersChanged();
        }
    }
}
