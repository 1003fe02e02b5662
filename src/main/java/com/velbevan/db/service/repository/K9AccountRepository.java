/*
 * Maps K9Account objects to and from table columns field by field, through toValues and
 * fromCursor. Writes report success as booleans. Reads open the cursor in try-with-resources, so
 * it is closed on every path, including when null is returned.
 */
package com.velbevan.db.service.repository;

import android.content.ContentValues;
import android.database.Cursor;

import com.selnotro.atwork.infrastructure.model.K9Account;
import com.velbevan.db.service.BaseDao;
import com.velbevan.db.service.schema.K9AccountTable;

import java.util.ArrayList;
import java.util.List;

/**
 * The mail accounts of the login users (table k9_account_). Call off the main thread.
 */
public class K9AccountRepository extends BaseDao {

    private static final K9AccountRepository sInstance = new K9AccountRepository();

    public static K9AccountRepository getInstance() {
        return sInstance;
    }

    public boolean insertAccount(K9Account account) {
        // replace inserts the row or overwrites a conflicting one, and returns -1 on error, hence
        // false.
        return -1 != getDatabase().replace(K9AccountTable.TABLE_NAME, null, toValues(account));
    }

    public boolean updateAccount(K9Account account) {
        // Rewrites all four columns of the row whose account_uuid_ matches, including identifier_;
        // false when no row has that id.
        return 0 < getDatabase().update(K9AccountTable.TABLE_NAME, toValues(account), "account_uuid_ = ?", new String[]{account.accountuuid});
    }

    public boolean deleteAccount(String accountUuid) {
        return 0 < getDatabase().delete(K9AccountTable.TABLE_NAME, "account_uuid_ = ?", new String[]{accountUuid});
    }

    /** The accounts of this login user. */
    public List<K9Account> queryAccounts(String identifier) {
        List<K9Account> accounts = new ArrayList<>();
        // A null column list selects every column, which fromCursor relies on to find all four by
        // name.
        try (Cursor cursor = getDatabase().query(K9AccountTable.TABLE_NAME, null, "identifier_ = ?", new String[]{identifier}, null, null, null)) {
            while (cursor.moveToNext()) {
                accounts.add(fromCursor(cursor));
            }
        }
        return accounts;
    }

    /** The account with this id, or null. */
    public K9Account queryAccount(String accountUuid) {
        try (Cursor cursor = getDatabase().query(K9AccountTable.TABLE_NAME, null, "account_uuid_ = ?", new String[]{accountUuid}, null, null, null)) {
            // If several rows shared the id, only the first would be returned.
            return cursor.moveToFirst() ? fromCursor(cursor) : null;
        }
    }

    private static ContentValues toValues(K9Account account) {
        ContentValues values = new ContentValues();
        values.put("account_uuid_", account.accountuuid);
        values.put("identifier_", account.identifier);
        values.put("unread_", account.unread);
        values.put("latest_email_id_", account.latestemailid);
        return values;
    }

    private static K9Account fromCursor(Cursor cursor) {
        K9Account account = new K9Account();
        // Columns are looked up by name, so their order in the table does not matter.
        account.accountuuid = cursor.getString(cursor.getColumnIndex("account_uuid_"));
        account.identifier = cursor.getString(cursor.getColumnIndex("identifier_"));
        account.unread = cursor.getInt(cursor.getColumnIndex("unread_"));
        account.latestemailid = cursor.getString(cursor.getColumnIndex("latest_email_id_"));
        return account;
    }
}
