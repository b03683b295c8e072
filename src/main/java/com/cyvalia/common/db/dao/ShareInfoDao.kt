/*
 * Room DAO for ShareInfoData: besides listing, writing with replace-on-conflict and deleting, it
 * reads the row whose first column is 0 and loads rows by a set of ID values.
 */
package com.cyvalia.common.db.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.cyvalia.api.entity.online.ShareInfoData

@Dao
interface ShareInfoDao {
    @Query("SELECT * FROM ShareInfoData")
    fun getAll(): List<ShareInfoData>


    /**
     * Gives null when no row has first = 0, and the first returned row if more than one does.
     */
    @Query("SELECT * FROM ShareInfoData where first = 0 ")
    fun find(): ShareInfoData?

    @Query("SELECT * FROM ShareInfoData WHERE ID IN (:moduleCode)")
    fun loadAllByIds(moduleCode: IntArray): List<ShareInfoData>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(pojo: ShareInfoData): Long

    @Update(onConflict = OnConflictStrategy.REPLACE)
    fun update(pojo: ShareInfoData)

    @Delete
    fun delete(vararg pojo: ShareInfoData)

    @Query("DELETE FROM ShareInfoData")
    fun deleteAll()
}
