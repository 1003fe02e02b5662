/*
 * Persists Session objects as Gson JSON, alongside the identifier and last timestamp used for
 * matching and ordering. Lookups by entry type scan queryAllSessions in memory. Bulk deletion is
 * handed to SessionIdDao, with an optional refresh of the sessions list afterwards.
 */
package com.velbevan.db.service.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;
import com.selnotro.atwork.infrastructure.model.Session;
import com.selnotro.atwork.modules.chat.article.ChatRefresher;
import com.velbevan.db.service.BaseDao;
import com.velbevan.db.service.schema.SessionTable;

import java.util.ArrayList;
import java.util.List;

/**
 * Stores the sessions list, one row per conversation identifier.
 */
public class SessionDao extends BaseDao {

    private static final SessionDao sInstance = new SessionDao();

    private final Gson mGson = new Gson();

    public static SessionDao getInstance() {
        return sInstance;
    }

    public boolean updateSession(Session session) {
        ContentValues values = new ContentValues();
        values.put("identifier_", session.identifier);
        values.put("last_timestamp_", session.lastTimestamp);
        values.put("json_", mGson.toJson(session));
        // A row that conflicts on a unique column is replaced, so saving a session again
        // overwrites it; -1 from insertWithOnConflict means failure.
        return -1 != getDatabase().insertWithOnConflict(SessionTable.TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** Every stored session, the most recent first. */
    public List<Session> queryAllSessions() {
        List<Session> sessions = new ArrayList<>();
        Cursor cursor = getDatabase().query(SessionTable.TABLE_NAME, new String[]{"json_"}, null, null, null, null, "last_timestamp_ desc");
        try {
            while (cursor.moveToNext()) {
                sessions.add(mGson.fromJson(cursor.getString(0), Session.class));
            }
        } finally {
            cursor.close();
        }
        return sessions;
    }

    public boolean deleteSession(Session session) {
        // Only the identifier is used to match; the result is true when at least one row was
        // removed.
        return 0 < getDatabase().delete(SessionTable.TABLE_NAME, "identifier_ = ?", new String[]{session.identifier});
    }

    /** Deletes the sessions with these identifiers; refresh asks the sessions list to reload. */
    public boolean deleteSessions(List<String> sessionIds, boolean refresh) {
        boolean deleted = SessionIdDao.getInstance().deleteByIds(sessionIds);
        if (refresh) {
            // Runs whether or not the deletion succeeded.
            ChatRefresher.refreshSessions();
        }
        return deleted;
    }

    /** The stored session that opens this entry (e.g. the mail), or null. */
    public Session querySessionByEntryType(Session.EntryType entryType) {
        // Deserializes every row; because the list is newest first, the first match is the most
        // recent session of that type.
        for (Session session : queryAllSessions()) {
            if (entryType == session.entryType) {
                return session;
            }
        }
        return null;
    }
}
