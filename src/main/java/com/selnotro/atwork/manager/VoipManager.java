package com.selnotro.atwork.manager;

import android.content.Context;

import com.selnotro.atwork.infrastructure.model.user.UserHandle;

/**
 * The VoIP meeting the user is in, as the settings see it: its id, and leaving it (the meeting
 * engine's state is PhotoStateManager's).
 */
public class VoipManager {

    public interface LeaveCallback {
        void onSuccess();

        void onFailure(int errorCode, String errorMsg);
    }

    /** The meeting being joined or talked in. */
    public static class MeetingSession {
        public String getCurrentId() {
            return PhotoStateManager.getInstance().getMeetingId();
        }
    }

    private static final VoipManager sInstance = new VoipManager();

    private final MeetingSession mSession = new MeetingSession();

    public static VoipManager getInstance() {
        return sInstance;
    }

    public MeetingSession getSession() {
        return mSession;
    }

    /**
     * Leaves the meeting of meetingId as the user of handle; the callback, when given, hears
     * failure when that is not the meeting the user is in.
     */
    public static void leave(Context context, String workplusMeetingId, String bizId, String meetingId, UserHandle handle, LeaveCallback callback) {
        PhotoStateManager manager = PhotoStateManager.getInstance();
        if (!manager.isInCall() || null == meetingId || !meetingId.equals(manager.getMeetingId())) {
            if (null != callback) {
                callback.onFailure(-1, "not in meeting " + meetingId);
            }
            return;
        }
        manager.endMeeting();
        if (null != callback) {
            callback.onSuccess();
        }
    }
}
