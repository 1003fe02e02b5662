/*
 * Stores which users relate to which organizations, with a relationship type and an optional
 * organization name per row. Both save methods wrap the private insert helper in one transaction
 * that rolls back and returns false on a runtime exception. The other methods read names and
 * counts, or remove a single tie.
 */
package com.velbevan.db.service.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.selnotro.atwork.infrastructure.model.orgization.OrgRelationship;
import com.velbevan.db.service.BaseDao;
import com.velbevan.db.service.schema.OrgRelationshipTable;

import java.util.HashMap;
import java.util.List;

/**
 * The table of users' ties to organizations.
 */
public class OrgRelationshipDao extends BaseDao {

    private static final OrgRelationshipDao sInstance = new OrgRelationshipDao();

    public static OrgRelationshipDao getInstance() {
        return sInstance;
    }

    public boolean saveRelationships(List<OrgRelationship> relationships) {
        SQLiteDatabase db = getDatabase();
        db.beginTransaction();
        try {
            // The helper writes through the same db, so its inserts belong to this transaction.
            insert(db, relationships);
            db.setTransactionSuccessful();
            return true;
        } catch (RuntimeException e) {
            // Returning here skips setTransactionSuccessful, so endTransaction rolls back every
            // insert.
            return false;
        } finally {
            db.endTransaction();
        }
    }

    /** Replaces the organization's relationships of one type with the given ones. */
    public boolean saveRelationshipsByType(String orgCode, int type, List<OrgRelationship> relationships) {
        SQLiteDatabase db = getDatabase();
        db.beginTransaction();
        try {
            // The delete and the inserts share one transaction, so a failure keeps the old rows;
            // ("o", 1, list) first removes every row of organization o with type 1.
            db.delete(OrgRelationshipTable.TABLE_NAME, "org_code_ = ? and type_ = ?", new String[]{orgCode, String.valueOf(type)});
            insert(db, relationships);
            db.setTransactionSuccessful();
            return true;
        } catch (RuntimeException e) {
            return false;
        } finally {
            db.endTransaction();
        }
    }

    public boolean deleteRelationship(String orgCode, String userId) {
        return 0 < getDatabase().delete(OrgRelationshipTable.TABLE_NAME, "org_code_ = ? and user_id_ = ?", new String[]{orgCode, userId});
    }

    /** Organization code to the name saved with its relationships, for those that have one. */
    public HashMap<String, String> queryOrgNames(List<String> orgCodes) {
        HashMap<String, String> names = new HashMap<>();
        for (String orgCode : orgCodes) {
            // limit 1 takes any one row that carries a name; codes with no named row are left out
            // of the map.
            Cursor cursor = getDatabase().rawQuery("select org_name_ from " + OrgRelationshipTable.TABLE_NAME + " where org_code_ = ? and org_name_ is not null limit 1", new String[]{orgCode});
            try {
                if (cursor.moveToFirst()) {
                    names.put(orgCode, cursor.getString(0));
                }
            } finally {
                cursor.close();
            }
        }
        return names;
    }

    /** How many organizations the user has a relationship with. */
    public int countByUser(String userId) {
        // distinct counts an organization once even when the user has rows of several types there;
        // rows (A, member), (A, admin) and (B, member) give 2.
        Cursor cursor = getDatabase().rawQuery("select count(distinct org_code_) from " + OrgRelationshipTable.TABLE_NAME + " where user_id_ = ?", new String[]{userId});
        try {
            // count always yields one row; 0 is the fallback when it does not.
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            cursor.close();
        }
    }

    /**
     * Opens no transaction of its own; the callers begin and end one around it.
     */
    private void insert(SQLiteDatabase db, List<OrgRelationship> relationships) {
        for (OrgRelationship relationship : relationships) {
            ContentValues values = new ContentValues();
            values.put("org_code_", relationship.mOrgCode);
            values.put("user_id_", relationship.mUserId);
            values.put("type_", relationship.mType);
            values.put("org_name_", relationship.mOrgName);
            db.insertWithOnConflict(OrgRelationshipTable.TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        }
    }
}
