package com.velbevan.db.service.schema;

import com.selnotro.db.Database;

/**
 * A user's employee record per organization (JSON in data_).
 */
public class EmployeeTable implements TableSchema {

    public static final String TABLE_NAME = "employee_";

    private static final String CREATE_SQL = "create table if not exists " + TABLE_NAME
            + " (user_id_ text, org_code_ text, id_ text, name_ text, pinyin_ text, data_ text, primary key (user_id_, org_code_))";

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
