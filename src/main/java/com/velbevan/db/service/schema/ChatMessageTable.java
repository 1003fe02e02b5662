package com.velbevan.db.service.schema;

import com.selnotro.db.Database;

/**
 * Chat messages, one row each, keyed by envelope id. kind_ is the message's class, json_ its
 * fields; session_id_ and delivery_time_ are kept apart for the per-session, time-ordered queries.
 */
public class ChatMessageTable implements TableSchema {

    public static final String TABLE_NAME = "chat_message_";

    @Override
    public void onCreate(Database db) {
        db.execSQL("create table " + TABLE_NAME + " (delivery_id_ text primary key, session_id_ text, delivery_time_ integer, "
                + "from_ text, kind_ text, json_ text)");
        db.execSQL("create index chat_message_session_ on " + TABLE_NAME + " (session_id_, delivery_time_)");
    }

    @Override
    public void onUpgrade(Database db, int oldVersion, int newVersion) {
        db.execSQL("drop table if exists " + TABLE_NAME);
        onCreate(db);
    }
}
