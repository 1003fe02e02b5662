package com.velbevan.db.service.repository;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.selnotro.atwork.infrastructure.model.K9Contacts;
import com.velbevan.db.service.BaseDao;
import com.velbevan.db.service.schema.K9ContactsTable;

import java.util.List;

/**
 * Contacts the mail library found (table k9_contacts_), for address suggestions. Call off the main
 * thread.
 */
public class K9ContactsRepository extends BaseDao {

    private static final K9ContactsRepository sInstance = new K9ContactsRepository();

    public static K9ContactsRepository getInstance() {
        return sInstance;
    }

    /** Keeps the contacts; one already kept for the same user and address is replaced. */
    public void insertContacts(List<K9Contacts> contacts) {
        SQLiteDatabase db = getDatabase();
        db.beginTransaction();
        try {
            for (K9Contacts contact : contacts) {
                ContentValues values = new ContentValues();
                values.put("identifier_", contact.identifier);
                values.put("name_", contact.name);
                values.put("email_", contact.email);
                db.insertWithOnConflict(K9ContactsTable.TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_REPLACE);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /** This user's contacts whose name or address contains the typed text (_id, name_, email_). */
    public Cursor queryContacts(String identifier, CharSequence filter) {
        String like = "%" + (null == filter ? "" : filter.toString()) + "%";
        return getDatabase().query(K9ContactsTable.TABLE_NAME, new String[]{"_id", "name_", "email_"},
                "identifier_ = ? and (name_ like ? or email_ like ?)", new String[]{identifier, like, like}, null, null, "name_");
    }
}
