/*
 * Creates the per-user table of mail contacts, with an autoincrement row id. Both hooks run the
 * same create-if-absent statement, so an upgrade keeps the stored contacts.
 */
package com.velbevan.db.service.schema;

import com.selnotro.db.Database;

/**
 * Contacts the mail library found, per login user (for address suggestions).
 */
public class K9ContactsTable implements TableSchema {

    public static final String TABLE_NAME = "k9_contacts_";

    /**
     * The unique pair means one user can hold an address only once; a second row with the same
     * identifier_ and email_ breaks the constraint.
     */
    private static final String CREATE_SQL = "create table if not exists " + TABLE_NAME
            + " (_id integer primary key autoincrement, identifier_ text, name_ text, email_ text, unique (identifier_, email_))";

    @Override
    public void onCreate(Database db) {
        db.execSQL(CREATE_SQL);
    }

    @Override
    public void onUpgrade(Database db, int oldVersion, int newVersion) {
        db.execSQL(CREATE_SQL);
    }
}
