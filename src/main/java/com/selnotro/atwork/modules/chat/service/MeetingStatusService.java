/*
 * Writes a meeting's new status and its update time to storage off the main thread. When the write
 * succeeds, it asks VoipHistoryFragment to refresh.
 */
package com.selnotro.atwork.modules.chat.service;

import android.annotation.SuppressLint;
import android.os.AsyncTask;

import com.velbevan.db.service.BaseDao;
import com.velbevan.db.service.dao.MeetingGroupDao;
import com.selnotro.atwork.infrastructure.model.voip.MeetingStatus;
import com.selnotro.atwork.modules.voip.history.VoipHistoryFragment;

public class MeetingStatusService extends BaseDao {
    private static final String TAG = MeetingStatusService.class.getSimpleName();
    private static MeetingStatusService instance = new MeetingStatusService();

    public static MeetingStatusService getInstance() {
        return instance;
    }

    @SuppressLint("StaticFieldLeak")
    public void updateMeetingStatus(final String meetingId, final MeetingStatus meetingStatus, final long meetingStatusUpdatedTime) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                // VoipHistoryFragment.refresh is called from doInBackground, so it runs on the
                // background thread, and only when updateStatus returns true. A failed update
                // triggers no refresh and reports nothing to the caller.
                boolean isSucc = MeetingGroupDao.getInstance().updateStatus(meetingId, meetingStatus, meetingStatusUpdatedTime);
                if(isSucc){
                    VoipHistoryFragment.refresh();
                }
                return null;
            }
        }.executeOnExecutor(executor);
    }
}
