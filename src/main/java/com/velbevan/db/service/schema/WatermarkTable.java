/*
 * Creates the watermark table, with one row per source id and type pair. Create and upgrade run
 * the same create-if-absent statement, so an upgrade leaves the stored rows in place.
 */
package com.velbevan.db.service.schema;

import com.selnotro.db.Database;

/**
 * The sources whose content carries a watermark (source id and place).
 */
public class WatermarkTable implements TableSchema {

    public static final String TABLE_NAME = "watermark_";

    /**
     * The composite key lets one source carry several types, while the same pair twice conflicts.
     */
    private static final String CREATE_SQL = "create table if not exists " + TABLE_NAME
            + " (source_id_ text, type_ text, primary key (source_id_, type_))";

    @Override
    public void onCreate(Database db) {
        db.execSQL(CREATE_SQL);
    }

    @Override
    public void onUpgrade(Database db, int oldVersion, int newVersion) {
        db.execSQL(CREATE_SQL);
    }
}
