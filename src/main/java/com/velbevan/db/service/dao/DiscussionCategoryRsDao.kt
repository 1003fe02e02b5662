/*
 * Reads and writes the relationship rows that tie discussion ids to a category, one row per pair.
 * insertRelations writes a whole list inside one transaction and replaces any row with the same
 * pair. queryByCategory and deleteByCategory select or remove every row for one category id.
 * DiscussionCategoryInfoDao calls delete and then insert on the shared instance to rewrite a
 * category's relations.
 */
package com.velbevan.db.service.dao

import android.database.sqlite.SQLiteDatabase
import com.velbevan.db.service.BaseDao
import com.velbevan.db.service.schema.DiscussionCategoryRsTable
import com.selnotro.atwork.infrastructure.model.discussionCategory.DiscussionCategoryRS

class DiscussionCategoryRsDao : BaseDao() {

    private val TAG = DiscussionCategoryRsDao::class.java.simpleName

    /**
     * @param discussionMemberList
     * @return 操作成功/失败
     * 插入数据集合,已有相同categoryId与discussionId数据则覆盖
     */
    fun insertRelations(discussionMemberList: List<DiscussionCategoryRS>): Boolean {
        var db = getDatabase()
        var result: Boolean
        try {
            //开启事务
            db.beginTransaction()
            // The composite key on category and discussion id makes a repeated pair overwrite the
            // old row instead of failing. An empty list still commits and returns true.
            for (discussion in discussionMemberList) {
                getDatabase().insertWithOnConflict(DiscussionCategoryRsTable.tableName, null,
                        DiscussionCategoryRsTable.toContentValues(discussion), SQLiteDatabase.CONFLICT_REPLACE)
            }
            db.setTransactionSuccessful()
            result = true
        } catch (e: Exception) {
            e.printStackTrace()
            result = false
        } finally {
            db.endTransaction()
        }
        return result
    }

    /**
     * @param categoryId
     * @return DiscussionCategoryRS
     * 查询表中categoryId的所有讨论组id
     */
    fun queryByCategory(categoryId: String): List<DiscussionCategoryRS> {
        // The category id is passed as a bound ? argument, not joined into the SQL text.
        val sql = "select * from ${DiscussionCategoryRsTable.tableName} where category_id_ = ?"
        val db = getDatabase()
        val discussionCategoryRsList = ArrayList<DiscussionCategoryRS>()
        val cursor = db.rawQuery(sql, arrayOf(categoryId))
        try {
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    val discussionCategoryRS = DiscussionCategoryRsTable.fromCursor(cursor)
                    discussionCategoryRsList.add(discussionCategoryRS)
                }
            }

        } finally {
            cursor?.close()
        }
        return discussionCategoryRsList
    }

    /**
     * @param categoryId
     * @return 是否有数据被删除
     * 删除关系表中categoryId的数据
     */
    fun deleteByCategory(categoryId: String): Boolean {
        val deleteCount = getDatabase().delete(DiscussionCategoryRsTable.tableName,
                "category_id_=?", arrayOf(categoryId))
        // Returns true when at least one row matched. A category that has no relations returns
        // false.
        return deleteCount != 0
    }

    companion object {

        /**
         * Declared var, so the shared instance can be reassigned.
         */
        var instance = DiscussionCategoryRsDao()
    }
}
