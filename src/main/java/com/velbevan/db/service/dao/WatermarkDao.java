/*
 * Adds and removes watermark entries keyed by source id and type, and reports success as a
 * boolean.
 */
package com.velbevan.db.service.dao;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.selnotro.atwork.infrastructure.model.Watermark;
import com.velbevan.db.service.BaseDao;
import com.velbevan.db.service.schema.WatermarkTable;

/**
 * The stored watermark settings.
 */
public class WatermarkDao extends BaseDao {

    private static final WatermarkDao sInstance = new WatermarkDao();

    public static WatermarkDao getInstance() {
        return sInstance;
    }

    public boolean addWatermark(Watermark watermark) {
        ContentValues values = new ContentValues();
        values.put("source_id_", watermark.mSourceId);
        // Stored as text; removeWatermark binds the type the same way, so the two compare equal.
        values.put("type_", String.valueOf(watermark.mType));
        return -1 != getDatabase().insertWithOnConflict(WatermarkTable.TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public boolean removeWatermark(Watermark watermark) {
        // True only when at least one row matched both the source and the type.
        return 0 < getDatabase().delete(WatermarkTable.TABLE_NAME, "source_id_ = ? and type_ = ?", new String[]{watermark.mSourceId, String.valueOf(watermark.mType)});
    }
}
