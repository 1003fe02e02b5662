/*
 * Stores VoIP meeting history with one row per meeting. Nested objects go into separate Gson JSON
 * columns and enums are stored by their name. getAllMeetingGroups rebuilds each group column by
 * column, latest call first. updateStatus changes the status and, for a successful meeting,
 * derives the duration from the stored call time. The Gson instance is static and shared.
 */
package com.velbevan.db.service.dao;

import android.content.ContentValues;
import android.database.Cursor;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selnotro.atwork.infrastructure.model.voip.MeetingInfo;
import com.selnotro.atwork.infrastructure.model.voip.MeetingStatus;
import com.selnotro.atwork.infrastructure.model.voip.VoipMeetingGroup;
import com.selnotro.atwork.infrastructure.model.voip.VoipMeetingMember;
import com.selnotro.atwork.infrastructure.model.voip.VoipType;
import com.velbevan.db.service.BaseDao;
import com.velbevan.db.service.schema.MeetingGroupTable;

import java.util.ArrayList;
import java.util.List;

/**
 * The VoIP meeting history rows. Call off the main thread.
 */
public class MeetingGroupDao extends BaseDao {

    private static final MeetingGroupDao sInstance = new MeetingGroupDao();

    private static final Gson sGson = new Gson();

    public static MeetingGroupDao getInstance() {
        return sInstance;
    }

    public void insertMeetingGroup(VoipMeetingGroup group) {
        ContentValues values = new ContentValues();
        values.put("meeting_id_", group.mMeetingId);
        values.put("creator_", sGson.toJson(group.mCreator));
        values.put("participants_", sGson.toJson(group.mParticipantList));
        // A missing meeting info is stored as SQL NULL; Gson's fromJson returns null for a null
        // string, so it reads back as null.
        values.put("meeting_info_", null == group.mMeetingInfo ? null : sGson.toJson(group.mMeetingInfo));
        values.put("avatar_", group.mAvatar);
        // Enums are stored by name() and restored with valueOf, so renaming a constant makes older
        // rows fail to read.
        values.put("status_", group.mStatus.name());
        values.put("voip_type_", group.mVoipType.name());
        values.put("call_time_", group.mCallTime);
        values.put("duration_", group.mDuration);
        // replace inserts the row or replaces one that clashes with it.
        getDatabase().replace(MeetingGroupTable.TABLE_NAME, null, values);
    }

    /** The history, latest first. */
    public List<VoipMeetingGroup> getAllMeetingGroups() {
        List<VoipMeetingGroup> groups = new ArrayList<>();
        // try-with-resources closes the cursor even if a row fails to parse.
        try (Cursor cursor = getDatabase().rawQuery("select * from " + MeetingGroupTable.TABLE_NAME + " order by call_time_ desc", null)) {
            while (cursor.moveToNext()) {
                VoipMeetingGroup group = new VoipMeetingGroup();
                group.mMeetingId = cursor.getString(cursor.getColumnIndex("meeting_id_"));
                group.mCreator = sGson.fromJson(cursor.getString(cursor.getColumnIndex("creator_")), VoipMeetingMember.class);
                // The TypeToken keeps the element type; with a plain List the elements would not
                // come back as VoipMeetingMember.
                group.mParticipantList = sGson.fromJson(cursor.getString(cursor.getColumnIndex("participants_")), new TypeToken<List<VoipMeetingMember>>() { }.getType());
                group.mMeetingInfo = sGson.fromJson(cursor.getString(cursor.getColumnIndex("meeting_info_")), MeetingInfo.class);
                group.mAvatar = cursor.getString(cursor.getColumnIndex("avatar_"));
                // valueOf throws on a name that matches no constant, which aborts the whole read.
                group.mStatus = MeetingStatus.valueOf(cursor.getString(cursor.getColumnIndex("status_")));
                group.mVoipType = VoipType.valueOf(cursor.getString(cursor.getColumnIndex("voip_type_")));
                group.mCallTime = cursor.getLong(cursor.getColumnIndex("call_time_"));
                group.mDuration = cursor.getLong(cursor.getColumnIndex("duration_"));
                groups.add(group);
            }
        }
        return groups;
    }

    /**
     * Sets how the meeting went; a successful one talked from its start until updatedTime. False
     * when there is no such meeting.
     */
    public boolean updateStatus(String meetingId, MeetingStatus status, long updatedTime) {
        ContentValues values = new ContentValues();
        values.put("status_", status.name());
        // Only a successful meeting gets a duration; any other status leaves duration_ as stored.
        if (MeetingStatus.SUCCESS == status) {
            try (Cursor cursor = getDatabase().rawQuery("select call_time_ from " + MeetingGroupTable.TABLE_NAME + " where meeting_id_ = ?", new String[]{meetingId})) {
                if (cursor.moveToFirst()) {
                    // The duration is the update time minus the stored call time, floored at zero:
                    // call_time_ 1000 and updatedTime 61000 give 60000, and an updatedTime before
                    // the call gives 0.
                    values.put("duration_", Math.max(0, updatedTime - cursor.getLong(0)));
                }
            }
        }
        // For an unknown id the select finds nothing and the update touches no row, so the result
        // is false.
        return 0 < getDatabase().update(MeetingGroupTable.TABLE_NAME, values, "meeting_id_ = ?", new String[]{meetingId});
    }
}
