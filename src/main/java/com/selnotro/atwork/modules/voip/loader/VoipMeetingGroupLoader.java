/*
 * Loads every meeting group from MeetingGroupDao on the loader's background thread, because
 * loadInBackground simply delegates to loadMeetingGroups. The class extends the raw
 * AsyncTaskLoader type, so results arrive as Object and must be cast to List<VoipMeetingGroup>.
 */
package com.selnotro.atwork.modules.voip.loader;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import com.velbevan.db.service.dao.MeetingGroupDao;
import com.selnotro.atwork.infrastructure.model.voip.VoipMeetingGroup;

import java.util.List;

public class VoipMeetingGroupLoader extends AsyncTaskLoader {

    public VoipMeetingGroupLoader(Context context) {
        super(context);
    }

    /**
     * Calling this directly queries the database on the caller's thread.
     */
    public List<VoipMeetingGroup> loadMeetingGroups() {
        return MeetingGroupDao.getInstance().getAllMeetingGroups();
    }

    @Override
    public Object loadInBackground() {
        return loadMeetingGroups();
    }
}
