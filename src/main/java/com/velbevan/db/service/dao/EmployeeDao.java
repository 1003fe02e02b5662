/*
 * Stores employees as Gson JSON in data_, keyed by user id and organization code, with name and
 * pinyin columns for search and ordering. toValues builds the row for both the batch insert and
 * the single update, so both write the same columns. Reads select data_ alone and rebuild Employee
 * objects in the private query helper.
 */
package com.velbevan.db.service.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;
import com.selnotro.atwork.infrastructure.model.Employee;
import com.velbevan.db.service.BaseDao;
import com.velbevan.db.service.schema.EmployeeTable;

import java.util.ArrayList;
import java.util.List;

/**
 * The employees table: one row per user and organization.
 */
public class EmployeeDao extends BaseDao {

    private static final EmployeeDao sInstance = new EmployeeDao();

    private final Gson mGson = new Gson();

    public static EmployeeDao getInstance() {
        return sInstance;
    }

    public boolean insertEmployees(List<Employee> employees) {
        SQLiteDatabase db = getDatabase();
        db.beginTransaction();
        try {
            for (Employee employee : employees) {
                // Replace-on-conflict overwrites a stored employee that clashes on the table's
                // constraints.
                db.insertWithOnConflict(EmployeeTable.TABLE_NAME, null, toValues(employee), SQLiteDatabase.CONFLICT_REPLACE);
            }
            db.setTransactionSuccessful();
            return true;
        } catch (RuntimeException e) {
            // Returning here skips setTransactionSuccessful, so endTransaction rolls back the
            // whole batch.
            return false;
        } finally {
            db.endTransaction();
        }
    }

    public boolean updateEmployee(Employee employee) {
        // A single replace-on-conflict outside any transaction, so it inserts or overwrites; -1
        // marks failure.
        return -1 != getDatabase().insertWithOnConflict(EmployeeTable.TABLE_NAME, null, toValues(employee), SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** The user's employee records in the given organizations. */
    public List<Employee> queryEmployees(String userId, List<String> orgCodes) {
        List<Employee> employees = new ArrayList<>();
        // One query per organization code; codes with no record are skipped and the result follows
        // the input order, so ["a", "b"] with a record only in "b" gives a one-element list.
        for (String orgCode : orgCodes) {
            Employee employee = queryEmployee(userId, orgCode);
            if (null != employee) {
                employees.add(employee);
            }
        }
        return employees;
    }

    public Employee queryEmployee(String userId, String orgCode) {
        List<Employee> employees = query("select data_ from " + EmployeeTable.TABLE_NAME + " where user_id_ = ? and org_code_ = ?", new String[]{userId, orgCode});
        // The first matching row, or null when the user has no record in that organization.
        return employees.isEmpty() ? null : employees.get(0);
    }

    /** The organization's employees whose name or pinyin holds the keyword. */
    public List<Employee> searchEmployees(String orgCode, String keyword) {
        String like = "%" + keyword + "%";
        // The parentheses keep the organization filter on both name and pinyin matches; without
        // them the pinyin test alone could match rows from any organization.
        return query("select data_ from " + EmployeeTable.TABLE_NAME + " where org_code_ = ? and (name_ like ? or pinyin_ like ?) order by pinyin_", new String[]{orgCode, like, like});
    }

    private List<Employee> query(String sql, String[] args) {
        List<Employee> employees = new ArrayList<>();
        Cursor cursor = getDatabase().rawQuery(sql, args);
        try {
            while (cursor.moveToNext()) {
                // Column 0 is data_, because every query passed in selects only that column.
                employees.add(mGson.fromJson(cursor.getString(0), Employee.class));
            }
        } finally {
            cursor.close();
        }
        return employees;
    }

    private ContentValues toValues(Employee employee) {
        ContentValues values = new ContentValues();
        values.put("user_id_", employee.userId);
        values.put("org_code_", employee.orgCode);
        values.put("id_", employee.id);
        values.put("name_", employee.name);
        // The pinyin form is stored so searches can match it and results can be ordered by it.
        values.put("pinyin_", employee.getTitlePinyin());
        values.put("data_", mGson.toJson(employee));
        return values;
    }
}
