package com.velbevan.db.service.schema;

import com.selnotro.db.Database;

/**
 * The bings with news the user has not looked at yet.
 */
public class UnreadBingTable implements TableSchema {

    public static final String TABLE_NAME = "unread_bing_";

    @Override
    public void onCreate(Database db) {
        db.execSQL("create table " + TABLE_NAME + " (bing_id_ text primary key, delivery_time_ integer)");
    }

    @Override
    public void onUpgrade(Database db, int oldVersion, int newVersion) {
        db.execSQL("drop table if exists " + TABLE_NAME);
        onCreate(db);
    }
}
