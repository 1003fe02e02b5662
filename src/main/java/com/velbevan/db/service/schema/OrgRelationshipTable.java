package com.velbevan.db.service.schema;

import com.selnotro.db.Database;

/**
 * Which user belongs to which organization, and how (OrgRelationship types), with the org's name.
 */
public class OrgRelationshipTable implements TableSchema {

    public static final String TABLE_NAME = "org_relationship_";

    private static final String CREATE_SQL = "create table if not exists " + TABLE_NAME
            + " (org_code_ text, user_id_ text, type_ integer, org_name_ text, primary key (org_code_, user_id_, type_))";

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
