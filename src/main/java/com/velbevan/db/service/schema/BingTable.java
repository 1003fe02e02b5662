package com.velbevan.db.service.schema;

import com.selnotro.db.Database;

/**
 * Bing posts: one row per bing with its searchable text, read state and the message as JSON.
 */
public class BingTable implements TableSchema {

    public static final String TABLE_NAME = "bing_message_";

    @Override
    public void onCreate(Database db) {
        db.execSQL("create table " + TABLE_NAME + " (bing_id_ text primary key, delivery_id_ text, from_ text, to_ text, delivery_time_ integer, read_ text, content_ text, kind_ text, json_ text)");
    }

    @Override
    public void onUpgrade(Database db, int oldVersion, int newVersion) {
        db.execSQL("drop table if exists " + TABLE_NAME);
        onCreate(db);
    }
}
