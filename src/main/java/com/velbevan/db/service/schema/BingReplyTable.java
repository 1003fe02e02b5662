package com.velbevan.db.service.schema;

import com.selnotro.db.Database;

/**
 * Replies inside bings: one row per reply message, keyed by its delivery id.
 */
public class BingReplyTable implements TableSchema {

    public static final String TABLE_NAME = "bing_reply_";

    @Override
    public void onCreate(Database db) {
        db.execSQL("create table " + TABLE_NAME + " (delivery_id_ text primary key, bing_id_ text, from_ text, delivery_time_ integer, content_ text, kind_ text, json_ text)");
    }

    @Override
    public void onUpgrade(Database db, int oldVersion, int newVersion) {
        db.execSQL("drop table if exists " + TABLE_NAME);
        onCreate(db);
    }
}
