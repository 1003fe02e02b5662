package com.velbevan.db.service.schema;

import com.selnotro.db.Database;

/**
 * One table: creates it on a fresh database and brings it up to date on an upgrade. Every schema
 * is listed in DbHelper.SCHEMAS.
 */
public interface TableSchema {

    void onCreate(Database db);

    void onUpgrade(Database db, int oldVersion, int newVersion);
}
