/*
 * Caches each organization's list of DataSchema as Gson JSON, keeping each list's order in
 * sort_order_. saveEmployeeSchemas replaces an organization's rows wholesale inside one
 * transaction. querySchemasByOrgs reads them back in that order, with one query per organization.
 */
package com.velbevan.db.service.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;
import com.selnotro.atwork.infrastructure.model.Employee;
import com.selnotro.atwork.infrastructure.model.employee.DataSchema;
import com.velbevan.db.service.BaseDao;
import com.velbevan.db.service.schema.SchemaTable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

/**
 * The organizations' employee field schemas.
 */
public class SchemaDao extends BaseDao {

    private static final SchemaDao sInstance = new SchemaDao();

    private final Gson mGson = new Gson();

    public static SchemaDao getInstance() {
        return sInstance;
    }

    /** Saves the schemas the employees carry, replacing their organizations' saved ones. */
    public boolean saveEmployeeSchemas(List<Employee> employees) {
        SQLiteDatabase db = getDatabase();
        db.beginTransaction();
        try {
            for (Employee employee : employees) {
                // Employees with no schema list leave their organization's saved schemas
                // untouched, while a non-null empty list clears them.
                if (null == employee.dataSchemaList) {
                    continue;
                }
                // Because rows are deleted before inserting, the later of two employees with the
                // same orgCode wins; e.g. A with 3 schemas then B with 2 leaves 2 rows.
                db.delete(SchemaTable.TABLE_NAME, "org_code_ = ?", new String[]{employee.orgCode});
                for (int i = 0; i < employee.dataSchemaList.size(); i++) {
                    DataSchema schema = employee.dataSchemaList.get(i);
                    ContentValues values = new ContentValues();
                    values.put("org_code_", employee.orgCode);
                    values.put("property_", schema.mProperty);
                    // The list index, so ordering by sort_order_ in querySchemasByOrgs rebuilds
                    // the list in the order it was given.
                    values.put("sort_order_", i);
                    values.put("data_", mGson.toJson(schema));
                    db.insertWithOnConflict(SchemaTable.TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_REPLACE);
                }
            }
            db.setTransactionSuccessful();
            return true;
        } catch (RuntimeException e) {
            // Any RuntimeException, including one from Gson, rolls the whole batch back and yields
            // false.
            return false;
        } finally {
            db.endTransaction();
        }
    }

    /** Organization code to its schemas in order, for the organizations that have saved ones. */
    public HashMap<String, List<DataSchema>> querySchemasByOrgs(Set<String> orgCodes) {
        HashMap<String, List<DataSchema>> schemaMap = new HashMap<>();
        for (String orgCode : orgCodes) {
            List<DataSchema> schemas = new ArrayList<>();
            Cursor cursor = getDatabase().rawQuery("select data_ from " + SchemaTable.TABLE_NAME + " where org_code_ = ? order by sort_order_", new String[]{orgCode});
            try {
                while (cursor.moveToNext()) {
                    schemas.add(mGson.fromJson(cursor.getString(0), DataSchema.class));
                }
            } finally {
                cursor.close();
            }
            // An organization with no rows is left out of the map rather than mapped to an empty
            // list, so callers must test for a missing key.
            if (!schemas.isEmpty()) {
                schemaMap.put(orgCode, schemas);
            }
        }
        return schemaMap;
    }
}
