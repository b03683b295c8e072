/*
 * Room DAO for FunDubbing4Data rows keyed by a MODULECODE column: callers list every row, look up
 * or delete one by module code, match codes with a LIKE pattern, and write through insert or
 * update, which both replace on conflict.
 */
package com.cyvalia.common.db.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.cyvalia.api.entity.db.FunDubbing4Data

@Dao
interface FunDubbing4Dao {
    @Query("SELECT * FROM FunDubbing4Data")
    fun getAll(): List<FunDubbing4Data>

    @Query("SELECT * FROM FunDubbing4Data where MODULECODE = :moduleCode ")
    fun find(moduleCode: String): FunDubbing4Data?

    @Query("SELECT * FROM FunDubbing4Data where MODULECODE LIKE :tag")
    fun all(tag: String): List<FunDubbing4Data>

    /**
     * Returns the new SQLite row id; under REPLACE a row that clashes on a unique key is deleted
     * first, then the new one is inserted.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(data: FunDubbing4Data): Long

    @Update(onConflict = OnConflictStrategy.REPLACE)
    fun update(data: FunDubbing4Data)

    @Delete
    fun delete(vararg data: FunDubbing4Data)

    @Query("DELETE FROM FunDubbing4Data WHERE MODULECODE = :moduleCode ")
    fun delete(moduleCode: String)

    @Query("DELETE FROM FunDubbing4Data")
    fun deleteAll()
}
