/*
 * Room DAO for PlayRecordPojo rows: callers list all records, look one up by MODULECODE, write
 * with insert or update that replace on conflict, and delete by entity or clear the table.
 */
package com.cyvalia.common.db.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.cyvalia.api.entity.online.PlayRecordPojo

@Dao
interface PlayRecordDao {
    @Query("SELECT * FROM PlayRecordPojo")
    fun getAll(): List<PlayRecordPojo>

    @Query("SELECT * FROM PlayRecordPojo where MODULECODE = :moduleCode ")
    fun find(moduleCode: String): PlayRecordPojo?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(pojo: PlayRecordPojo): Long

    @Update(onConflict = OnConflictStrategy.REPLACE)
    fun update(pojo: PlayRecordPojo)

    /**
     * Rows are matched by each passed entity's primary key; entities with no matching row are
     * skipped.
     */
    @Delete
    fun delete(vararg pojo: PlayRecordPojo)

    @Query("DELETE FROM PlayRecordPojo")
    fun deleteAll()
}
