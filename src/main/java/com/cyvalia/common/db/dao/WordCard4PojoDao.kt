/*
 * Room DAO for WordCard4Pojo rows looked up by MODULECODE, with listing, insert and update that
 * replace on conflict, per-entity delete and a full clear.
 */
package com.cyvalia.common.db.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.cyvalia.api.entity.online.WordCard4Pojo

@Dao
interface WordCard4PojoDao {
    @Query("SELECT * FROM WordCard4Pojo")
    fun getAll(): List<WordCard4Pojo>

    /**
     * Returns null when nothing matches the module code, otherwise the first matching row.
     */
    @Query("SELECT * FROM WordCard4Pojo where MODULECODE = :moduleCode ")
    fun find(moduleCode: String): WordCard4Pojo?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(pojo: WordCard4Pojo): Long

    @Update(onConflict = OnConflictStrategy.REPLACE)
    fun update(pojo: WordCard4Pojo)

    @Delete
    fun delete(vararg pojo: WordCard4Pojo)

    @Query("DELETE FROM WordCard4Pojo")
    fun deleteAll()
}
