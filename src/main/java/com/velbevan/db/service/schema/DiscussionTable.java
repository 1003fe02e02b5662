package com.velbevan.db.service.schema;

import com.selnotro.db.Database;

/**
 * Group chats (JSON in data_).
 */
public class DiscussionTable implements TableSchema {

    public static final String TABLE_NAME = "discussion_";

    private static final String CREATE_SQL = "create table if not exists " + TABLE_NAME
            + " (discussion_id_ text primary key, name_ text, pinyin_ text, org_id_ text, data_ text)";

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
