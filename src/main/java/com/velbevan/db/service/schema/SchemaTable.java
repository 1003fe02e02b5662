package com.velbevan.db.service.schema;

import com.selnotro.db.Database;

/**
 * Each organization's employee field schemas (JSON in data_), in order.
 */
public class SchemaTable implements TableSchema {

    public static final String TABLE_NAME = "data_schema_";

    private static final String CREATE_SQL = "create table if not exists " + TABLE_NAME
            + " (org_code_ text, property_ text, sort_order_ integer, data_ text, primary key (org_code_, property_))";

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
