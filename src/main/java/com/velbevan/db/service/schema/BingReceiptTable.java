/*
 * Creates the read receipt table, whose composite key allows one row per message and reader.
 */
package com.velbevan.db.service.schema;

import com.selnotro.db.Database;

/**
 * Read receipts of bings: who read which bing when.
 */
public class BingReceiptTable implements TableSchema {

    public static final String TABLE_NAME = "bing_receipt_";

    @Override
    public void onCreate(Database db) {
        db.execSQL("create table " + TABLE_NAME + " (msg_id_ text, receive_from_ text, timestamp_ integer, primary key (msg_id_, receive_from_))");
    }

    @Override
    public void onUpgrade(Database db, int oldVersion, int newVersion) {
        // Any version change drops the table, so all stored receipts are lost and the table is
        // rebuilt empty.
        db.execSQL("drop table if exists " + TABLE_NAME);
        onCreate(db);
    }
}
