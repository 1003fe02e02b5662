/*
 * Defines the table that links category ids to discussion ids and converts its rows to and from
 * DiscussionCategoryRS. The table is created on a fresh database or when upgrading from below
 * version 19. The companion supplies the table name plus the cursor and ContentValues mappings
 * that DiscussionCategoryRsDao relies on.
 */
package com.velbevan.db.service.schema

import android.content.ContentValues
import android.database.Cursor
import com.selnotro.atwork.infrastructure.model.discussionCategory.DiscussionCategoryRS
import com.selnotro.db.Database

class DiscussionCategoryRsTable : TableSchema {

    /**
     * The composite primary key allows one row per category and discussion pair. A discussion can
     * sit in several categories, but only once in each.
     */
    private val createTableSql = "create table $tableName (" +
            " category_id_ text " +

            ",discussion_id_ text " +

            ", primary key  ( category_id_,discussion_id_ ) " +

            " ) "

    private val TAG = DiscussionCategoryRsTable::class.java.simpleName

    override fun onCreate(db: Database?) {
        db?.execSQL(createTableSql)
    }

    override fun onUpgrade(db: Database?, oldVersion: Int, newVersion: Int) {
        // Uses the same version gate as the info table, so both tables are created together when
        // upgrading from below 19.
        if (oldVersion < 19) {
            db?.execSQL(createTableSql)
        }
    }

    companion object {

        val tableName = "discussion_category_relationship_"

        /**
         * @return DiscussionCategoryRS
         * 从cursor中获取相对应的对象
         */
        fun fromCursor(cursor: Cursor): DiscussionCategoryRS {
            val discussionCategoryRS = DiscussionCategoryRS()

            // A column missing from the cursor gives -1 and leaves that field unset.
            var index = cursor.getColumnIndex("category_id_")
            if (index != -1) {
                discussionCategoryRS.categoryId = cursor.getString(index)
            }

            index = cursor.getColumnIndex("discussion_id_")
            if (index != -1) {
                discussionCategoryRS.discussionId = cursor.getString(index)
            }

            return discussionCategoryRS

        }

        /**
         * 将对象中所有属性放入values便于插入
         */
        fun toContentValues(discussionCategoryRS: DiscussionCategoryRS): ContentValues {
            val values = ContentValues()

            values.put("category_id_", discussionCategoryRS.categoryId)
            // These keys must match the column names used in createTableSql and fromCursor.
            values.put("discussion_id_", discussionCategoryRS.discussionId)

            return values
        }

    }
}
