package com.velbevan.db.service.schema;

import com.selnotro.db.Database;

/**
 * Dropbox folders and files as last seen, with their local download state (JSON in data_).
 */
public class DropboxTable implements TableSchema {

    public static final String TABLE_NAME = "dropbox_";

    private static final String CREATE_SQL = "create table if not exists " + TABLE_NAME
            + " (file_id_ text primary key, parent_id_ text, source_id_ text, data_ text)";

    @Override
    public void onCreate(Database db) {
        db.execSQL(CREATE_SQL);
    }

    @Override
    public void onUpgrade(Database db, int oldVersion, int newVersion) {
        db.execSQL(CREATE_SQL);
    }
}
