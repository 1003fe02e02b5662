package com.velbevan.db.service.schema;

import com.selnotro.db.Database;

/**
 * Users seen by the app; the whole user is kept as JSON in data_, the searched columns beside it.
 */
public class UserTable implements TableSchema {

    public static final String TABLE_NAME = "user_";

    private static final String CREATE_SQL = "create table if not exists " + TABLE_NAME
            + " (user_id_ text primary key, domain_id_ text, username_ text, name_ text, pinyin_ text, phone_ text, data_ text)";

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
