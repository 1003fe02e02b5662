package com.velbevan.db.service.schema;

import com.selnotro.db.Database;

/**
 * The sessions list, one row per conversation identifier; json_ holds the session's fields.
 */
public class SessionTable implements TableSchema {

    public static final String TABLE_NAME = "session_";

    @Override
    public void onCreate(Database db) {
        db.execSQL("create table " + TABLE_NAME + " (identifier_ text primary key, last_timestamp_ integer, json_ text)");
    }

    @Override
    public void onUpgrade(Database db, int oldVersion, int newVersion) {
        db.execSQL("drop table if exists " + TABLE_NAME);
        onCreate(db);
    }
}
