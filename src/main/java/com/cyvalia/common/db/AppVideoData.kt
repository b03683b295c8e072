/*
 * A separate Room database for the FunDubbing4Data and FunDubbing4Story tables. It exposes one DAO
 * per entity through abstract getters that Room implements.
 */
package com.cyvalia.common.db

import androidx.room.Database
import androidx.room.RoomDatabase
import com.cyvalia.api.entity.db.FunDubbing4Data
import com.cyvalia.api.entity.db.FunDubbing4Story
import com.cyvalia.common.db.dao.FunDubbing4Dao
import com.cyvalia.common.db.dao.FunDubbing4StoryDao

/**
 * At version 1 no migration is needed yet. Changing either entity requires a version bump plus a
 * migration or a destructive fallback.
 */
@Database(
    entities = [FunDubbing4Data::class, FunDubbing4Story::class],
    exportSchema = false,
    version = 1
)
abstract class AppVideoData : RoomDatabase() {
    abstract fun FunDubbing4Dao(): FunDubbing4Dao
    abstract fun FunDubbing4StoryDao(): FunDubbing4StoryDao
}
