package com.velbevan.db.service.schema;

import com.selnotro.db.Database;

/**
 * The login user's (owner_id_) friends and starred contacts (Relationship types).
 */
public class RelationshipTable implements TableSchema {

    public static final String TABLE_NAME = "relationship_";

    private static final String CREATE_SQL = "create table if not exists " + TABLE_NAME
            + " (owner_id_ text, user_id_ text, type_ integer, primary key (owner_id_, user_id_, type_))";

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
