package com.velbevan.db.service.schema;

import com.selnotro.db.Database;

/**
 * Organizations (JSON in data_).
 */
public class OrganizationTable implements TableSchema {

    public static final String TABLE_NAME = "organization_";

    private static final String CREATE_SQL = "create table if not exists " + TABLE_NAME
            + " (org_code_ text primary key, sort_order_ integer, data_ text)";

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
