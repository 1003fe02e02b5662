/*
 * Stores organizations as Gson JSON in data_, keyed by organization code, with a sort order
 * column. queryLocalOrgCodes takes the login user's member codes from the relationship table, and
 * queryOrganizations turns codes into Organization objects. Batch saves run in one transaction
 * that rolls back and reports false on a runtime exception.
 */
package com.velbevan.db.service.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;
import com.selnotro.atwork.infrastructure.model.orgization.OrgRelationship;
import com.selnotro.atwork.infrastructure.model.orgization.Organization;
import com.selnotro.atwork.infrastructure.shared.LoginUserInfo;
import com.velbevan.db.service.BaseDao;
import com.velbevan.db.service.schema.OrgRelationshipTable;
import com.velbevan.db.service.schema.OrganizationTable;

import java.util.ArrayList;
import java.util.List;

/**
 * The organizations table.
 */
public class OrganizationDao extends BaseDao {

    private static final OrganizationDao sInstance = new OrganizationDao();

    private final Gson mGson = new Gson();

    public static OrganizationDao getInstance() {
        return sInstance;
    }

    public boolean saveOrganizations(List<Organization> organizations) {
        SQLiteDatabase db = getDatabase();
        db.beginTransaction();
        try {
            for (Organization organization : organizations) {
                ContentValues values = new ContentValues();
                values.put("org_code_", organization.mOrgCode);
                values.put("sort_order_", organization.mSortOrder);
                values.put("data_", mGson.toJson(organization));
                // Replace-on-conflict overwrites a stored organization that clashes on the table's
                // constraints.
                db.insertWithOnConflict(OrganizationTable.TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_REPLACE);
            }
            db.setTransactionSuccessful();
            return true;
        } catch (RuntimeException e) {
            // Returning here skips setTransactionSuccessful, so endTransaction rolls back the
            // batch.
            return false;
        } finally {
            db.endTransaction();
        }
    }

    /** The codes of the organizations the login user is a member of. */
    public List<String> queryLocalOrgCodes(Context context) {
        List<String> orgCodes = new ArrayList<>();
        // The codes come from the relationship table, not the organizations table: rows of the
        // login user whose type is the member type, so an organization can be listed before its
        // data is saved.
        Cursor cursor = getDatabase().rawQuery("select org_code_ from " + OrgRelationshipTable.TABLE_NAME + " where user_id_ = ? and type_ = ?",
                new String[]{LoginUserInfo.getInstance().getLoginUserId(context), String.valueOf(OrgRelationship.TYPE_MEMBER)});
        try {
            while (cursor.moveToNext()) {
                orgCodes.add(cursor.getString(0));
            }
        } finally {
            cursor.close();
        }
        return orgCodes;
    }

    public List<Organization> queryOrganizations(List<String> orgCodes) {
        List<Organization> organizations = new ArrayList<>();
        for (String orgCode : orgCodes) {
            Cursor cursor = getDatabase().rawQuery("select data_ from " + OrganizationTable.TABLE_NAME + " where org_code_ = ?", new String[]{orgCode});
            try {
                // Only the first row is read; codes with no stored organization are skipped and
                // the result follows the input order.
                if (cursor.moveToFirst()) {
                    organizations.add(mGson.fromJson(cursor.getString(0), Organization.class));
                }
            } finally {
                cursor.close();
            }
        }
        return organizations;
    }

    public boolean deleteOrganization(String orgCode) {
        // True only when a row was removed.
        return 0 < getDatabase().delete(OrganizationTable.TABLE_NAME, "org_code_ = ?", new String[]{orgCode});
    }

    /**
     * A callback for passing a loaded list of organizations to a caller.
     */
    public interface LocalOrganizationCallback {
        void onLocalOrganizationCallback(List<Organization> organizations);
    }
}
