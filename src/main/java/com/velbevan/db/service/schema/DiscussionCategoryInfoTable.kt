/*
 * Defines the discussion category info table and maps its rows to and from DiscussionCategoryInfo.
 * The table is created on a fresh database and also when upgrading from any version below 19,
 * keyed by category_id_. Companion functions hold the table name, build ContentValues for inserts
 * and read a cursor row back by column name, so the DAO uses them in both directions.
 */
package com.velbevan.db.service.schema

import android.content.ContentValues
import android.database.Cursor
import com.selnotro.atwork.infrastructure.model.discussionCategory.DiscussionCategoryInfo
import com.selnotro.db.Database

class DiscussionCategoryInfoTable : TableSchema {

    /**
     * category_id_ is the primary key, which lets the DAO's replace-on-conflict insert overwrite
     * an existing category rather than add a second row.
     */
    private val createTableSql = "create table $tableName (" +
            " category_id_ text " +
            " primary key " +

            ",category_name_ text " +
            ",sort_ integer " +
            ",inherent_ integer " +
            ",type_ integer " +
            " ) "

    private val TAG = DiscussionCategoryInfoTable::class.java.simpleName

    override fun onCreate(db: Database?) {
        db?.execSQL(createTableSql)
    }

    override fun onUpgrade(db: Database?, oldVersion: Int, newVersion: Int) {
        // Upgrading from version 18 creates the table; from 19 or later this branch is skipped.
        if (oldVersion < 19) {
            db?.execSQL(createTableSql)
        }
    }

    companion object {

        val tableName = "discussion_category_info_"

        /**
         * @return DiscussionCategoryInfo
         * 从cursor中获取相对应的对象
         */
        fun fromCursor(cursor: Cursor): DiscussionCategoryInfo {
            val discussionCategoryInfo = DiscussionCategoryInfo()

            // getColumnIndex gives -1 for a column the cursor lacks. In that case the field keeps
            // the default that DiscussionCategoryInfo gives it.
            var index = cursor.getColumnIndex("category_id_")
            if (index != -1) {
                discussionCategoryInfo.categoryId = cursor.getString(index)
            }

            index = cursor.getColumnIndex("category_name_")
            if (index != -1) {
                discussionCategoryInfo.name = cursor.getString(index)
            }

            index = cursor.getColumnIndex("sort_")
            if (index != -1) {
                discussionCategoryInfo.sort = cursor.getInt(index)
            }

            index = cursor.getColumnIndex("type_")
            if (index != -1) {
                discussionCategoryInfo.type =(cursor.getInt(index))
            }

            index = cursor.getColumnIndex("inherent_")
            if (index != -1) {
                discussionCategoryInfo.inherent = cursor.getInt(index)
            }

            return discussionCategoryInfo

        }

        /**
         * 将对象中所有属性放入values便于插入
         */
        fun toContentValues(discussionCategoryInfo: DiscussionCategoryInfo): ContentValues {
            val values = ContentValues()

            // Keys must match the column names in createTableSql and fromCursor. The discussion id
            // list is not stored here but in the relationship table.
            values.put("category_id_", discussionCategoryInfo.categoryId)
            values.put("category_name_", discussionCategoryInfo.name)
            values.put("sort_", discussionCategoryInfo.sort)
            values.put("type_", discussionCategoryInfo.type)
            values.put("inherent_", discussionCategoryInfo.inherent)

            return values
        }

    }
}
