package com.velbevan.db.service.schema;

import com.selnotro.db.Database;

/**
 * The VoIP meeting history: one row per meeting (members, creator and where it was started from
 * as JSON).
 */
public class MeetingGroupTable implements TableSchema {

    public static final String TABLE_NAME = "voip_meeting_group_";

    private static final String CREATE_SQL = "create table if not exists " + TABLE_NAME
            + " (meeting_id_ text primary key, creator_ text, participants_ text, meeting_info_ text, avatar_ text,"
            + " status_ text, voip_type_ text, call_time_ integer, duration_ integer)";

    @Override
    public void onCreate(Database db) {
        db.execSQL(CREATE_SQL);
    }

    @Override
    public void onUpgrade(Database db, int oldVersion, int newVersion) {
        db.execSQL(CREATE_SQL);
    }
}
