/*
 * Room DAO for FunDubbing4Story rows keyed by a funDubbingTag column, with the same read, write
 * and delete set as the module-code DAOs: exact or LIKE lookup by tag, insert and update that
 * replace on conflict, and delete by entity, tag or everything.
 */
package com.cyvalia.common.db.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.cyvalia.api.entity.db.FunDubbing4Story

@Dao
interface FunDubbing4StoryDao {
    @Query("SELECT * FROM FunDubbing4Story")
    fun getAll(): List<FunDubbing4Story>

    /**
     * Yields null when no row has this exact tag; if several match, Room returns the first row the
     * query produces.
     */
    @Query("SELECT * FROM FunDubbing4Story where funDubbingTag = :tag ")
    fun find(tag: String): FunDubbing4Story?

    @Query("SELECT * FROM FunDubbing4Story where funDubbingTag LIKE :funDubbingTag")
    fun findtag(funDubbingTag: String): FunDubbing4Story?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(data: FunDubbing4Story): Long

    @Update(onConflict = OnConflictStrategy.REPLACE)
    fun update(data: FunDubbing4Story)

    @Delete
    fun delete(vararg data: FunDubbing4Story)

    @Query("DELETE FROM FunDubbing4Story WHERE funDubbingTag = :funDubbingTag ")
    fun delete(funDubbingTag: String)

    @Query("DELETE FROM FunDubbing4Story")
    fun deleteAll()
}
