package com.velbevan.db.service.schema;

import com.selnotro.db.Database;

/**
 * Emergency messages not yet confirmed, by envelope id, with the session they belong to.
 */
public class EmergencyMessageTable implements TableSchema {

    public static final String TABLE_NAME = "emergency_message_";

    @Override
    public void onCreate(Database db) {
        db.execSQL("create table " + TABLE_NAME + " (delivery_id_ text primary key, session_id_ text)");
    }

    @Override
    public void onUpgrade(Database db, int oldVersion, int newVersion) {
        db.execSQL("drop table if exists " + TABLE_NAME);
        onCreate(db);
    }
}
