package com.velbevan.db.service.schema;

import com.selnotro.db.Database;

/**
 * The mail accounts set up in the mail library, each with the login user it belongs to and its
 * unread count.
 */
public class K9AccountTable implements TableSchema {

    public static final String TABLE_NAME = "k9_account_";

    private static final String CREATE_SQL = "create table if not exists " + TABLE_NAME
            + " (account_uuid_ text primary key, identifier_ text, unread_ integer, latest_email_id_ text)";

    @Override
    public void onCreate(Database db) {
        db.execSQL(CREATE_SQL);
    }

    @Override
    public void onUpgrade(Database db, int oldVersion, int newVersion) {
        db.execSQL(CREATE_SQL);
    }
}
