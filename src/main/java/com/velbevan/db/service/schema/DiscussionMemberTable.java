package com.velbevan.db.service.schema;

import com.selnotro.db.Database;

/**
 * Members of the group chats.
 */
public class DiscussionMemberTable implements TableSchema {

    public static final String TABLE_NAME = "discussion_member_";

    private static final String CREATE_SQL = "create table if not exists " + TABLE_NAME
            + " (discussion_id_ text, user_id_ text, primary key (discussion_id_, user_id_))";

    @Override
    public void onCreate(Database db) {
        db.execSQL(CREATE_SQL);
    }

    @Override
    public void onUpgrade(Database db, int oldVersion, int newVersion) {
        // every version so far has this table as it is now
        db.execSQL(CREATE_SQL);
    }
}
