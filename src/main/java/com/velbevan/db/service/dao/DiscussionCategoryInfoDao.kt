/*
 * Stores discussion categories in the info table and keeps the relationship table in step with
 * each category's list of discussion ids. insertInfo writes one category row. Only when that row
 * goes in and the category carries discussion ids does it delete the category's old relations and
 * insert new ones, through DiscussionCategoryRsDao inside one transaction. insertInfoList repeats
 * insertInfo inside an outer transaction, and queryAllInfos reads every row back sorted by sort.
 */
package com.velbevan.db.service.dao

import android.database.sqlite.SQLiteDatabase
import com.velbevan.db.service.BaseDao
import com.velbevan.db.service.schema.DiscussionCategoryInfoTable
import com.selnotro.atwork.infrastructure.model.discussionCategory.DiscussionCategoryInfo
import com.selnotro.atwork.infrastructure.model.discussionCategory.DiscussionCategoryRS

class DiscussionCategoryInfoDao : BaseDao() {

    private val TAG = DiscussionCategoryInfoDao::class.java.simpleName

    /**
     * @param discussionCategoryInfo
     * @return 操作成功/失败
     * 插入数据,已有相同categoryId数据则覆盖
     */
    fun insertInfo(discussionCategoryInfo: DiscussionCategoryInfo): Boolean {

        // CONFLICT_REPLACE replaces any row whose category_id_ primary key already exists, so
        // inserting a known category updates it. The returned row id is compared with -1, the
        // failure value.
        val insertRow = getDatabase().insertWithOnConflict(DiscussionCategoryInfoTable.tableName, null,
                DiscussionCategoryInfoTable.toContentValues(discussionCategoryInfo), SQLiteDatabase.CONFLICT_REPLACE).toInt()
        val result = insertRow != -1
        if (result) {
            // 同步imHilder relations表
            val relations = ArrayList<DiscussionCategoryRS>()
            val discussionIds = discussionCategoryInfo.discussionIds
            // A null or empty id list skips the relation sync, so any relations already stored for
            // this category stay unchanged.
            if (discussionIds != null && discussionIds.isNotEmpty()) {
                for (discussionId in discussionIds) {
                    val relation = DiscussionCategoryRS()
                    relation.categoryId = discussionCategoryInfo.categoryId
                    relation.discussionId = discussionId
                    relations.add(relation)
                }

                val db = getDatabase()
                // Delete and insert share this transaction so a category never ends with a mix of
                // old and new relations. An exception before setTransactionSuccessful ends the
                // transaction without marking it successful.
                db.beginTransaction()
                try {
                    // 先删除目标里面的旧数据
                    DiscussionCategoryRsDao.instance?.deleteByCategory(discussionCategoryInfo.categoryId!!)

                    // 再插入新数据
                    DiscussionCategoryRsDao.instance?.insertRelations(relations)
                    db.setTransactionSuccessful()
                } finally {
                    db.endTransaction()
                }
            }

        }

        // The result reflects only the info row insert, not whether the relation sync succeeded.
        return result
    }

    /**
     * @param discussionCategoryInfoList
     * @return 操作成功/失败
     * 插入数据集合,已有相同categoryId数据则覆盖
     */
    fun insertInfoList(discussionCategoryInfoList: List<DiscussionCategoryInfo>): Boolean {
        var db = getDatabase()
        var result: Boolean
        try {
            //开启事务
            db.beginTransaction()
            // Each insertInfo result is ignored here, so the method returns false only when an
            // exception escapes the loop.
            for (discussionCategoryInfo in discussionCategoryInfoList) {
                insertInfo(discussionCategoryInfo)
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
     * @return DiscussionCategoryInfo集合
     * 查询表中所有DiscussionCategoryInfo
     */
    fun queryAllInfos(): ArrayList<DiscussionCategoryInfo> {
        val discussionCategoryInfoList = ArrayList<DiscussionCategoryInfo>()
        val sql = "select * from ${DiscussionCategoryInfoTable.tableName}"
        val db = getDatabase()
        val cursor = db.rawQuery(sql, null)
        try {
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    val item = DiscussionCategoryInfoTable.fromCursor(cursor)
                    discussionCategoryInfoList.add(item)
                }
            }
        } finally {
            cursor?.close()
        }
        // 按sort升序排列
        discussionCategoryInfoList.sortWith(Comparator { o1, o2 -> o1.sort - o2.sort })
        return discussionCategoryInfoList
    }

    companion object {

        /**
         * One shared instance, created when the class is loaded and used by callers instead of new
         * objects.
         */
        val instance = DiscussionCategoryInfoDao()
    }

    fun hasTable(): Boolean {
        // Checks through BaseDao whether the info table exists in the current database.
        return tableExists(DiscussionCategoryInfoTable.tableName)
    }
}
